/*
 * Shows the ordered stations of a bus route in a RecyclerView, one item_bussite row per BusSite,
 * and lets the user pick one. onCreateViewHolder inflates a row and caches its views in the
 * holder. onBindViewHolder draws the row's marker icon from position and selection state, draws
 * the bus icons from the site's arrive and pass lists, and attaches click handlers. A click on the
 * icon, the name or the name area marks that site selected and clears the others. It then tells
 * the registered OnSiteSelectedListener and redraws the whole list so the selection shows.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.BusInfo;
import com.pelrinex.citytoken.entity.BusSite;

import java.util.List;

/**
 * 公交站点列表适配器
 */
public class BusSiteAdapter extends RecyclerView.Adapter<BusSiteAdapter.BusSiteViewHolder> {
	private LayoutInflater inflater;

	/**
	 * Shared by reference with the caller. The click handlers change selection flags on these same
	 * objects, and getItemCount assumes the list is non-null.
	 */
	private List<BusSite> busSites;

	/**
	 * Optional. When it is unset, a selection still updates the list but no callback is made.
	 */
	private OnSiteSelectedListener listener;

	private Context context;

	public static class BusSiteViewHolder extends RecyclerView.ViewHolder {
		public BusSiteViewHolder(View view) {
			super(view);
		}

		ImageView siteIcon;

		TextView siteNameText;

		LinearLayout siteNameLayout;

		LinearLayout siteLineLayout;

		ImageView bus1Icon;

		ImageView bus2Icon;

		ImageView bus3Icon;
	}

	/**
	 * Called after the selection flags have changed but before notifyDataSetChanged redraws. It
	 * receives the holder and the position captured at bind time.
	 */
	public interface OnSiteSelectedListener {
		public void onSiteSelected(BusSiteViewHolder viewHolder, int position);
	}

	public void setListener(OnSiteSelectedListener listener) {
		this.listener = listener;
	}

	public BusSiteAdapter(Context context, List<BusSite> busSites, String myStation) {
		inflater = LayoutInflater.from(context);
		this.busSites = busSites;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return busSites.size();
	}

	@Override
	public void onBindViewHolder(BusSiteViewHolder viewHolder, final int i) {
		// Listeners are attached anew on every bind, so each one captures this bind's site and
		// position. A later redraw replaces them.
		final BusSite busSite = busSites.get(i);
		final BusSiteViewHolder holder = viewHolder;
		synchronized (holder) {
			if (busSite != null) {
				holder.siteNameText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clicking the site that is already selected does nothing: no callback and
						// no redraw.
						if (busSite.isSelected()) {
							return;
						}

						// Each site with a different name is deselected and the clicked site is
						// set selected. Other sites sharing its name keep their flag.
						for (BusSite b : busSites) {
							if (b.getName().equals(busSite.getName())) {
								busSite.setSelected(true);
							} else {
								b.setSelected(false);
							}
						}

						if (listener != null) {
							listener.onSiteSelected(holder, i);
						}
						// Rebinds every row, because the previously selected row elsewhere in the
						// list also has to change its icon and colour.
						notifyDataSetChanged();
					}
				});
				
				// Same selection handling as on the name text, so a tap anywhere on the name area
				// selects the site.
				holder.siteNameLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (busSite.isSelected()) {
							return;
						}

						for (BusSite b : busSites) {
							if (b.getName().equals(busSite.getName())) {
								busSite.setSelected(true);
							} else {
								b.setSelected(false);
							}
						}

						if (listener != null) {
							listener.onSiteSelected(holder, i);
						}
						notifyDataSetChanged();
					}
				});
				
				// The marker icon is a third tap target with identical handling.
				holder.siteIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (busSite.isSelected()) {
							return;
						}

						for (BusSite b : busSites) {
							if (b.getName().equals(busSite.getName())) {
								busSite.setSelected(true);
							} else {
								b.setSelected(false);
							}
						}

						if (listener != null) {
							listener.onSiteSelected(holder, i);
						}
						notifyDataSetChanged();
					}
				});

				// A selected site always gets the select icon and red name text. When unselected,
				// position 0 uses icon_bus_end, the last position uses icon_bus_begin, and every
				// other row uses icon_bus_site_unselect, all with black text. A one-item list
				// takes the position-0 branch.
				if (i == 0) {
					if (busSite.isSelected()) {
						holder.siteIcon.setImageResource(R.mipmap.icon_bus_site_select);
						holder.siteNameText.setTextColor(context.getResources().getColor(R.color.red_text_color));
					} else {
						holder.siteIcon.setImageResource(R.mipmap.icon_bus_end);
						holder.siteNameText.setTextColor(context.getResources().getColor(R.color.black));
					}

				} else if (i == busSites.size() - 1) {
					if (busSite.isSelected()) {
						holder.siteIcon.setImageResource(R.mipmap.icon_bus_site_select);
						holder.siteNameText.setTextColor(context.getResources().getColor(R.color.red_text_color));
					} else {
						holder.siteIcon.setImageResource(R.mipmap.icon_bus_begin);
						holder.siteNameText.setTextColor(context.getResources().getColor(R.color.black));
					}

				} else {
					if (busSite.isSelected()) {
						holder.siteIcon.setImageResource(R.mipmap.icon_bus_site_select);
						holder.siteNameText.setTextColor(context.getResources().getColor(R.color.red_text_color));
					} else {
						holder.siteIcon.setImageResource(R.mipmap.icon_bus_site_unselect);
						holder.siteNameText.setTextColor(context.getResources().getColor(R.color.black));
					}

				}

				// bus1Icon shows a bus when the arrive list has any entry. Otherwise the image is
				// cleared and the background made transparent, so a recycled row loses an old
				// icon.
				if (busSite.getArriveStation().size() > 0) {
					holder.bus1Icon.setImageResource(R.mipmap.icon_site_bus);
				} else {
					holder.bus1Icon.setImageBitmap(null);
					holder.bus1Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}

				holder.siteNameText.setText(busSite.getName());

				// The last station has no segment after it, so its connecting line is hidden and
				// both segment bus icons are cleared.
				if (busSites.size() - 1 == i) {
					holder.siteLineLayout.setVisibility(View.GONE);
					holder.bus2Icon.setImageBitmap(null);
					holder.bus2Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					holder.bus3Icon.setImageBitmap(null);
					holder.bus3Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				} else {
					holder.siteLineLayout.setVisibility(View.VISIBLE);

					// With exactly one passing bus, its grade picks the slot: "1" shows bus2Icon,
					// "2" shows bus3Icon, and any other grade shows neither. The unused slot is
					// cleared in each case.
					if (busSite.getPassStation().size() == 1) {
						BusInfo busInfo = busSite.getPassStation().get(0);
						if ("1".equals(busInfo.getGrade())) {
							holder.bus2Icon.setImageResource(R.mipmap.icon_site_bus);
							holder.bus3Icon.setImageBitmap(null);
							holder.bus3Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
						} else if ("2".equals(busInfo.getGrade())) {
							holder.bus3Icon.setImageResource(R.mipmap.icon_site_bus);
							holder.bus2Icon.setImageBitmap(null);
							holder.bus2Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
						} else {
							holder.bus2Icon.setImageBitmap(null);
							holder.bus2Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
							holder.bus3Icon.setImageBitmap(null);
							holder.bus3Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
						}

					} else {
						// With zero or several passing buses, both slots are cleared first. Then
						// each grade "1" entry lights bus2Icon and each grade "2" entry lights
						// bus3Icon. For example, grades ["1","2"] show both icons, and an empty
						// list shows none.
						holder.bus2Icon.setImageBitmap(null);
						holder.bus2Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
						holder.bus3Icon.setImageBitmap(null);
						holder.bus3Icon.setBackgroundColor(context.getResources().getColor(R.color.transparent));
						for (BusInfo busInfo : busSite.getPassStation()) {
							if ("1".equals(busInfo.getGrade())) {
								holder.bus2Icon.setImageResource(R.mipmap.icon_site_bus);
								continue;
							}

							if ("2".equals(busInfo.getGrade())) {
								holder.bus3Icon.setImageResource(R.mipmap.icon_site_bus);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public BusSiteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflated against the RecyclerView without attaching, so the row gets its layout params.
		// The view type is ignored because every row uses item_bussite.
		View view = inflater.inflate(R.layout.item_bussite, viewGroup, false);
		BusSiteViewHolder holder = new BusSiteViewHolder(view);
		holder.siteIcon = (ImageView) view.findViewById(R.id.site_iv);
		holder.siteNameText = (TextView) view.findViewById(R.id.siteName_tv);
		holder.siteNameLayout = (LinearLayout) view.findViewById(R.id.siteName_ll);
		holder.siteLineLayout = (LinearLayout) view.findViewById(R.id.site_line_ll);
		holder.bus1Icon = (ImageView) view.findViewById(R.id.bus1_iv);
		holder.bus2Icon = (ImageView) view.findViewById(R.id.bus2_iv);
		holder.bus3Icon = (ImageView) view.findViewById(R.id.bus3_iv);
		return holder;
	}
}
