/*
 * Shows a list of beacons in a RecyclerView, one row per beacon with its name and RSSI. The first
 * row gets a highlight background when its RSSI meets a threshold taken from the stored range
 * setting. Taps and long presses are passed to an optional listener with the row's current
 * position. The Context and settings are captured when the first row view is created, and the
 * threshold lookup depends on them.
 */
package o3.vault.MinewBeacon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minew.beaconset.MinewBeacon;

import java.util.List;

import o3.vault.R;
import o3.vault.util.SettingUtil;

public class CustBeaconListAdapter extends RecyclerView.Adapter<CustBeaconListAdapter.MyViewHolder> {
	/**
	 * Holds the caller's list itself, not a copy. It stays null until setData is called, and while
	 * it is null the adapter reports zero rows.
	 */
	private List<MinewBeacon> mMinewBeacons;
	private Context mContext;
	private SettingUtil preferences;

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
		mOnItemClickLitener = onItemClickLitener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		MyViewHolder holder;
		View rootView = View.inflate(viewGroup.getContext(), R.layout.minew_beacon_list_item_custom, null);
		// These are set here because onBindViewHolder, and so getBeaconSensitivity, needs them,
		// and RecyclerView creates a holder before binding it.
		mContext = viewGroup.getContext();
		preferences = new SettingUtil(mContext);
		holder = new MyViewHolder(rootView);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		holder.setDataAndUi(mMinewBeacons.get(position));

		// Only row 0 can be highlighted, and only when its RSSI is at or above the threshold. For
		// example, with a threshold of -60, an RSSI of -55 is highlighted and -65 is not. Both
		// branches set a background because holders are reused, so a stale highlight would
		// otherwise remain.
		if (position == 0 && mMinewBeacons.get(position).getRssi() >= getBeaconSensitivity()) {
			holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.beacon_list_selector));
		} else {
			holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.beacon_list_wb_selector));
		}

		// Listeners are attached only if one was registered before this bind.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, not captured at bind time, so it
					// reflects the row's current place.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					// Returning false leaves the long press unconsumed, so the normal click may
					// also fire afterwards.
					return false;
				}
			});

		}
	}

	@Override
	public int getItemCount() {
		if (mMinewBeacons != null)
			return mMinewBeacons.size();
		else
			return 0;
	}

	public void setData(List<MinewBeacon> minewBeacons) {
		mMinewBeacons = minewBeacons;
		// Redraws every row, with no per-item change tracking.
		notifyDataSetChanged();
	}

	public MinewBeacon getData(int position) {
		return mMinewBeacons.get(position);
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		private final TextView mDevice_name;
		private final TextView mDevice_other;
		private MinewBeacon mMinewBeacon;

		public MyViewHolder(View itemView) {
			super(itemView);
			mDevice_name = (TextView) itemView.findViewById(R.id.device_name);
			mDevice_other = (TextView) itemView.findViewById(R.id.device_other);
		}

		public void setDataAndUi(MinewBeacon minewBeacon) {
			mMinewBeacon = minewBeacon;
			mDevice_name.setText(mMinewBeacon.getName());
			mDevice_other.setText("Rssi: " + mMinewBeacon.getRssi());
		}

	}

	/**
	 * Maps range levels 1 to 10 to -20 - 10 × level dBm, so level 4 gives -60. Any other stored
	 * value also gives -60, and a higher level accepts weaker signals.
	 */
	private int getBeaconSensitivity() {
		String rssiRange = mContext.getString(R.string.share_pref_bleRange);
		int rangeSelection = preferences.getInt(rssiRange);
		int rssiSet;

		switch(rangeSelection) {
			case 1:
				rssiSet = -30;
				break;
			case 2:
				rssiSet = -40;
				break;
			case 3:
				rssiSet = -50;
				break;
			case 4:
				rssiSet = -60;
				break;
			case 5:
				rssiSet = -70;
				break;
			case 6:
				rssiSet = -80;
				break;
			case 7:
				rssiSet = -90;
				break;
			case 8:
				rssiSet = -100;
				break;
			case 9:
				rssiSet = -110;
				break;
			case 10:
				rssiSet = -120;
				break;
			default:
				rssiSet = -60;
		}
		return rssiSet;
	}
}
