package o3.vault.Face.FaceServer;

/**
 * The registered face that best matches a photo, and how similar the two are (0..1).
 */
public class CompareResult {
    private String userName;
    private float similar;

    public CompareResult(String userName, float similar) {
        this.userName = userName;
        this.similar = similar;
    }

    public String getUserName() {
        return userName;
    }

    public float getSimilar() {
        return similar;
    }
}
