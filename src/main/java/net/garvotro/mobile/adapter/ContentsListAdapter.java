/*
 * Backs a list widget with rows built from CategoryItemMvo entries, each showing a title, a
 * thumbnail with a type icon, counts and either progress or provider details. The adapter keeps
 * its own copy of the entries, filled by the constructor and replaced wholesale by setItems.
 * getView inflates a row once, caches its subviews in a holder stored as the view's tag, and on
 * every call rebinds all fields for the item at that position. Two tests pick the row's form: an
 * activity type code containing "CRS" marks a course, and an hrdYn of "Y" marks a provider item.
 */
package net.garvotro.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvotro.ptl.ctg.lst.mvo.CategoryItemMvo;
import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.image.ImageLoader;
import net.garvotro.libedutto.util.ConvertUtil;
import net.garvotro.libedutto.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentsListAdapter extends BaseAdapter {
	/**
	 * Private copy of the entries, so later changes to the caller's list are not seen until
	 * setItems is called again.
	 */
	private final List<CategoryItemMvo> items = new ArrayList<>();
	private final Context context;

	public ContentsListAdapter(Context context, List<CategoryItemMvo> items) {
		this.context = context;
		this.items.clear();
		this.items.addAll(items);
	}

	/**
	 * Holds the row's subviews looked up once at inflation, so reused rows skip repeated
	 * findViewById calls.
	 */
	private class ContentsViewHolder {
		private ImageView thumbnail, clipImage;
		private TextView title, time, leftCount, rightCount, pointText,provider;
		private LinearLayout progressLayout,iconPointLayout;
		private ProgressBar seekBar;
		private TextView progressPercent;
	}

	/**
	 * Reads straight from the copied list, so a position outside 0..getCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public CategoryItemMvo getItemAt(int position) {
		return items.get(position);
	}

	/**
	 * Only swaps the list contents; it does not call notifyDataSetChanged itself.
	 */
	public void setItems(List<CategoryItemMvo> categoryItemMvos){
		this.items.clear();
		this.items.addAll(categoryItemMvos);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override public Object getItem(int i) {
		return getItemAt(i);
	}

	/**
	 * The id is just the position, so an id points to a different item after setItems changes the
	 * order.
	 */
	@Override public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContentsViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder built; otherwise the holder is taken from the tag.
		if (convertView == null) {
			holder = new ContentsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contents_list, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.contents_content_image);
			holder.clipImage = (ImageView) convertView.findViewById(R.id.contents_content_image_clip);
			holder.title = (TextView) convertView.findViewById(R.id.contents_content_title);
			holder.time = (TextView) convertView.findViewById(R.id.contents_content_time);
			holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.contents_content_progress_layout);
			holder.iconPointLayout = (LinearLayout) convertView.findViewById(R.id.contents_icon_point_layout);
			holder.seekBar = (ProgressBar) convertView.findViewById(R.id.play_seek_bg);
			holder.progressPercent = (TextView) convertView.findViewById(R.id.play_progress_percent);
			holder.leftCount = (TextView) convertView.findViewById(R.id.contents_content_leftcount_text);
			holder.rightCount = (TextView) convertView.findViewById(R.id.contents_content_rightcount_text);
			holder.pointText = (TextView) convertView.findViewById(R.id.contents_text_point);
			holder.provider = (TextView) convertView.findViewById(R.id.contents_content_provider);

			// The holder is kept as the tag so the else branch can get it back when the widget
			// hands this view in again.
			convertView.setTag(holder);
		} else {
			holder = (ContentsViewHolder) convertView.getTag();
		}
		CategoryItemMvo item = getItemAt(position);

		String title = "";
		String time = "";
		// Course test: the code is upper-cased and checked for the substring "CRS", so "crs01" and
		// "XCRS" both match; a null or empty code falls to the content title.
		if (!TextUtils.isEmpty(item.getActvtTypCd()) && item.getActvtTypCd().toUpperCase().contains("CRS")){
			title = item.getCrsNm();
		}else{
			title = item.getCntsTitle();
		}
		holder.title.setText(title);
		bindThumbnail(item.getThumbImgUuid(), holder.thumbnail,holder.clipImage, item.getActvtTypCd(), item.getCntsTypCd());
		// Both counts are set even for courses; the next block hides them in that case.
		holder.leftCount.setText(String.valueOf(item.getCntsHitFgr()));
		holder.rightCount.setText(String.valueOf(item.getCntsMrkAvgPt()));

		// Both branches set visibility explicitly because a recycled row keeps whatever state its
		// previous item left.
		if (!TextUtils.isEmpty(item.getActvtTypCd()) && item.getActvtTypCd().toUpperCase().contains("CRS")){
			holder.leftCount.setVisibility(View.GONE);
			holder.rightCount.setVisibility(View.GONE);
		}else{
			holder.leftCount.setVisibility(View.VISIBLE);
			holder.rightCount.setVisibility(View.VISIBLE);
		}
		// Provider items show the category path and creation date instead of progress and points
		if (!StringUtil.isEmpty(item.getHrdYn()) && "Y".equals(item.getHrdYn())){
			holder.iconPointLayout.setVisibility(View.GONE);
			holder.progressLayout.setVisibility(View.GONE);
			holder.pointText.setVisibility(View.GONE);
			holder.provider.setVisibility(View.VISIBLE);
			holder.provider.setText(item.getCtgrNmPathVal());
			holder.time.setText(ConvertUtil.formatDate(item.getCntsCrtDt()));
		}else{
			holder.iconPointLayout.setVisibility(View.VISIBLE);
			holder.progressLayout.setVisibility(View.VISIBLE);
			// intValue drops the fraction, so a rate of 45.7 draws the bar at 45 while the text
			// beside it shows the formatted value with "%".
			holder.seekBar.setProgress(item.getPrgsRt().intValue());
			holder.progressPercent.setText(StringUtil.formatNumber(item.getPrgsRt()).concat("%"));
			holder.pointText.setText(StringUtil.formatNumber(item.getMilePt()));
			holder.pointText.setVisibility(View.VISIBLE);
			holder.provider.setVisibility(View.GONE);
			// Shows the schedule as "start ~ end", each end formatted by formatDateTime.
			time = ConvertUtil.formatDateTime(item.getStuSchdStrDtm()) + " ~ " + ConvertUtil.formatDateTime(item.getStuSchdEndDtm());
			holder.time.setText(time);
		}
		return convertView;
	}

	/**
	 * Sets the thumbnail image and the small type icon over it; the icon view is shown only when
	 * an image uuid is present.
	 */
	private void bindThumbnail(String imgUuid, ImageView target, ImageView clipTarget,  String actvtTypCd, String cntsTypCd){
		if (!StringUtil.isEmpty(imgUuid)){
			clipTarget.setVisibility(View.VISIBLE);
		}else{
			clipTarget.setVisibility(View.GONE);
		}

		// Courses use the process icon; contents pick placeholder and icon by content type code
		if (StringUtil.nullToEmpty(actvtTypCd).toUpperCase().contains("CRS")){
			ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_process);
			clipTarget.setBackgroundResource(R.drawable.list_ico_process);
		}else{
			switch (cntsTypCd){
				case "CNT01":
					ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_play);
					clipTarget.setBackgroundResource(R.drawable.list_ico_play);
					break;
				case "CNT02":
					ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_media);
					clipTarget.setBackgroundResource(R.drawable.list_ico_media);
					break;
				case "CNT03":
					ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_document);
					clipTarget.setBackgroundResource(R.drawable.list_ico_document);
					break;
				case "CNT04":
					ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_syncbook);
					clipTarget.setBackgroundResource(R.drawable.list_ico_syncbook);
					break;
				case "CNT05":
					ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_scorm);
					clipTarget.setBackgroundResource(R.drawable.list_ico_scrom);
					break;
				case "CNT06":
					ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_epub);
					clipTarget.setBackgroundResource(R.drawable.list_ico_epub);
					break;
				case "CNT07":
					ImageLoader.loadThumbnail(imgUuid, target, R.drawable.list_thumb_html5);
					clipTarget.setBackgroundResource(R.drawable.list_ico_html5);
					break;
				// Unknown content type codes load the image without a fallback drawable and clear
				// the icon background.
				default:
					ImageLoader.loadImage(imgUuid, target);
					clipTarget.setBackground(null);
					break;
			}
		}
	}

}
