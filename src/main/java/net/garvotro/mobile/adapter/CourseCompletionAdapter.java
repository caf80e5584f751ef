/*
 * Feeds a course detail list whose rows come in three kinds, picked by each item's getType(): 0 is
 * the course completion summary, 1 is one activity's completion standard, and 2 is a certificate.
 * Kinds 0 and 1 inflate the same layout and share StandardViewHolder, so a row built for one is
 * reused for the other, and each path resets the visibilities it depends on. Kind 2 uses its own
 * layout and CertificateViewHolder. No view types are declared to the widget, so any recycled view
 * can arrive for any row, and the instanceof check on its tag decides between rebinding and
 * inflating. Point-based rows draw a bar whose fill width and target stick are scaled from point
 * values by bindProgressBars.
 */
package net.garvotro.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvotro.ptl.lms.act.mvo.CrtfsInfoMvo;
import com.garvotro.ptl.lms.act.mvo.DispGrpActvtMvo;
import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.image.ImageLoader;
import net.garvotro.libedutto.util.ConvertUtil;
import net.garvotro.libedutto.util.StringUtil;
import net.garvotro.mobile.fragment.CourseDetailFragment;

import java.util.List;

public class CourseCompletionAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * The caller's list is held by reference, not copied, so changes to it show on the next
	 * getView.
	 */
	private final List<CourseDetailFragment.CourseDetailItem> items;

	public CourseCompletionAdapter(Context context, List<CourseDetailFragment.CourseDetailItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null only when the list is empty; an out-of-range index on a non-empty list
		// still throws.
		return items.size() > 0 ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A position past the end yields a null view instead of throwing.
		if (position >= items.size()) {
			convertView = null;
		} else {
			final CourseDetailFragment.CourseDetailItem item = items.get(position);

			// A type other than 0, 1 or 2 matches no case, and the passed-in convertView is
			// returned unbound.
			switch (item.getType()) {
				case 0: // course completion summary
					final StandardViewHolder ch;

					// Reused only if the tag is a StandardViewHolder; a certificate row's view
					// fails this check and a new standard row is inflated.
					if (convertView != null && convertView.getTag() instanceof StandardViewHolder) {
						ch = (StandardViewHolder) convertView.getTag();

					} else {
						ch = new StandardViewHolder();
						convertView = inflater.inflate(R.layout.item_course_detail_compl_standard, null);

						ch.statusLayout = (RelativeLayout) convertView.findViewById(R.id.standard_status_layout);
						ch.totalCount = (TextView) convertView.findViewById(R.id.standard_total_cnt);

						ch.topDivider = (ImageView) convertView.findViewById(R.id.standard_top_divider);
						ch.topPadding = (RelativeLayout) convertView.findViewById(R.id.standard_top_padding);

						ch.title = (TextView) convertView.findViewById(R.id.standard_title);
						ch.text = (TextView) convertView.findViewById(R.id.standard_text);
						ch.complText = (TextView) convertView.findViewById(R.id.standard_compl_text);
						ch.pointText = (TextView) convertView.findViewById(R.id.standard_point_text);

						ch.bottomPadding = (RelativeLayout) convertView.findViewById(R.id.standard_bottom_padding);
						ch.bottomDivider = (ImageView) convertView.findViewById(R.id.standard_bottom_divider);
						ch.bottomPadding2 = (RelativeLayout) convertView.findViewById(R.id.standard_bottom_padding2);

						ch.chartLayout = (RelativeLayout) convertView.findViewById(R.id.standard_chart_layout);
						ch.progress = (ImageView) convertView.findViewById(R.id.standard_progress);
						ch.stick = (ImageView) convertView.findViewById(R.id.standard_stick);

						convertView.setTag(ch);
					}

					// All of these are reset because a reused view may come from a kind 1 row,
					// which hides the status and top divider and may hide the chart.
					ch.statusLayout.setVisibility(View.VISIBLE);
					ch.chartLayout.setVisibility(View.VISIBLE);
					ch.topDivider.setVisibility(View.VISIBLE);
					ch.topPadding.setVisibility(View.VISIBLE);
					ch.bottomPadding.setVisibility(View.VISIBLE);
					ch.bottomDivider.setVisibility(View.VISIBLE);
					ch.bottomPadding2.setVisibility(View.GONE);

					// The entry count goes inside parentheses, with "0" when getEntCnt() is null.
					ch.totalCount.setText("(" + StringUtil.formatResource(context, R.string.live_channel_chat_total, StringUtil.toStringOrDefault(item.getEntCnt(), "0")) + ")");

					// The completion label is hidden for a null, empty or "C" code; "A" and "B"
					// get their labels from getProgressLabel, and any other code leaves the view
					// visible with empty text.
					if (item.getComplTypCd() == null || "C".equals(item.getComplTypCd()) || "".equals(item.getComplTypCd())) {
						ch.complText.setVisibility(View.GONE);
					} else {
						ch.complText.setVisibility(View.VISIBLE);
						ch.complText.setText(getProgressLabel(StringUtil.nullToEmpty(item.getComplTypCd())));
					}

					String pointValue = "";
					String left;

					ch.title.setText(context.getString(R.string.completion_criteria_lbl_my_total_point));

					// "A" in complStdNm means a point standard: for example, complStdPt 60 and
					// entrnTotPt 72 give "<standard> : 60<pt>" on the left, "72<pt>" as the value,
					// and a bar filled to 72 with the stick at 60.
					if ("A".equals(StringUtil.nullToEmpty(item.getComplStdNm()))) {
						left = context.getString(R.string.certificate_level_standard) + " : " + StringUtil.toStringOrDefault(item.getComplStdPt(), "0") + context.getString(R.string.todo_process_detail_point_text);
						pointValue = String.format("%s%s", StringUtil.toStringOrDefault(item.getEntrnTotPt(), "0"), context.getString(R.string.todo_process_detail_point_text));
						bindProgressBars(ch, StringUtil.toIntOrDefault(item.getEntrnTotPt(), 0), StringUtil.toIntOrDefault(item.getComplStdPt(), 0));
					} else {
						left = StringUtil.nullToEmpty(item.getComplStdCd()) + " / " + context.getString(R.string.certificate_level_standard) + " : (" + context.getString(R.string.course_detail_lbl_mandatory_module_complete) + ")";
						// This overrides the visibility set just above, so no completion label
						// shows for a non-point standard.
						ch.complText.setVisibility(View.GONE);

						// INVISIBLE rather than GONE keeps the chart's space in the row, and the
						// value shows only complete or not completed, taken from complTypCd.
						ch.chartLayout.setVisibility(View.INVISIBLE);
						pointValue = "A".equals(StringUtil.nullToEmpty(item.getComplTypCd())) ? context.getString(R.string.complete) : context.getString(R.string.actvt_list_lbl_not_completed);
					}

					ch.text.setText(left);
					ch.pointText.setText(pointValue);
					break;
				case 1: // activity completion standard
					final StandardViewHolder vh;

					if (convertView != null && convertView.getTag() instanceof StandardViewHolder) {
						vh = (StandardViewHolder) convertView.getTag();

					} else {
						vh = new StandardViewHolder();
						convertView = inflater.inflate(R.layout.item_course_detail_compl_standard, null);

						vh.statusLayout = (RelativeLayout) convertView.findViewById(R.id.standard_status_layout);
						vh.topDivider = (ImageView) convertView.findViewById(R.id.standard_top_divider);
						vh.topPadding = (RelativeLayout) convertView.findViewById(R.id.standard_top_padding);

						vh.totalCount = (TextView) convertView.findViewById(R.id.standard_total_cnt);
						vh.title = (TextView) convertView.findViewById(R.id.standard_title);
						vh.text = (TextView) convertView.findViewById(R.id.standard_text);
						vh.complText = (TextView) convertView.findViewById(R.id.standard_compl_text);
						vh.pointText = (TextView) convertView.findViewById(R.id.standard_point_text);

						vh.bottomPadding = (RelativeLayout) convertView.findViewById(R.id.standard_bottom_padding);
						vh.bottomDivider = (ImageView) convertView.findViewById(R.id.standard_bottom_divider);
						vh.bottomPadding2 = (RelativeLayout) convertView.findViewById(R.id.standard_bottom_padding2);

						vh.chartLayout = (RelativeLayout) convertView.findViewById(R.id.standard_chart_layout);
						vh.progress = (ImageView) convertView.findViewById(R.id.standard_progress);
						vh.stick = (ImageView) convertView.findViewById(R.id.standard_stick);

						convertView.setTag(vh);
					}

					// Activity rows hide the summary header and the completion label, and reset
					// the chart to VISIBLE before bindStandardText may hide it again.
					vh.statusLayout.setVisibility(View.GONE);
					vh.topDivider.setVisibility(View.GONE);
					vh.complText.setVisibility(View.GONE);
					vh.chartLayout.setVisibility(View.VISIBLE);

					// Padding appears only above the first activity row and below the last, which
					// also gets the closing divider, so the group reads as one block.
					if (item.isFirst()) {
						vh.topPadding.setVisibility(View.VISIBLE);
					} else {
						vh.topPadding.setVisibility(View.GONE);
					}

					if (item.isLast()) {
						vh.bottomPadding.setVisibility(View.VISIBLE);
						vh.bottomDivider.setVisibility(View.VISIBLE);
						vh.bottomPadding2.setVisibility(View.VISIBLE);
					} else {
						vh.bottomPadding.setVisibility(View.GONE);
						vh.bottomDivider.setVisibility(View.GONE);
						vh.bottomPadding2.setVisibility(View.GONE);
					}

					final DispGrpActvtMvo disp = item.getActivityMvo();
					vh.title.setText(disp.getActvtImplNm());

					// This must run before the visibility check below, because it sets the chart
					// INVISIBLE for codes that are not point or percent based, and the bars are
					// then skipped.
					bindStandardText(disp, vh);

					if (vh.chartLayout.getVisibility() == View.VISIBLE) {
						bindProgressBars(vh, StringUtil.toIntOrDefault(disp.getLastTryPt(), 0), StringUtil.toIntOrDefault(disp.getActvtComplStdPt(), 0));
					}
					break;
				case 2: // certificate
					final CertificateViewHolder certificateViewHolder;
					if (convertView != null && convertView.getTag() instanceof CertificateViewHolder) {
						certificateViewHolder = (CertificateViewHolder) convertView.getTag();
					} else {
						convertView = inflater.inflate(R.layout.item_todo_process_guide_certificate, null);
						certificateViewHolder = new CertificateViewHolder();
						certificateViewHolder.certificateImage = (ImageView) convertView.findViewById(R.id.item_todo_process_guide_certificate_image);
						certificateViewHolder.level = (TextView) convertView.findViewById(R.id.item_todo_process_guide_certificate_level);
						certificateViewHolder.track = (TextView) convertView.findViewById(R.id.item_todo_process_guide_certificate_track);
						certificateViewHolder.date = (TextView) convertView.findViewById(R.id.item_todo_process_guide_certificate_date);
						convertView.setTag(certificateViewHolder);
					}
					// The date text is filled and then set INVISIBLE, so it takes its space but
					// shows nothing.
					final CrtfsInfoMvo certificateItem = item.getCertificateInfo();
					ImageLoader.loadImage(certificateItem.getLvBdgImgFileUuid(), certificateViewHolder.certificateImage);
					certificateViewHolder.level.setText(certificateItem.getLvNm());
					certificateViewHolder.track.setText(certificateItem.getTrkNm());
					certificateViewHolder.date.setText(StringUtil.formatResource(context, R.string.certificate_certified_date, "0000-00-00"));
					certificateViewHolder.date.setVisibility(View.INVISIBLE);
					break;
			}
		}
		return convertView;
	}

	/**
	 * Maps a completion type code to its label: "A", "B" and "C" each have one, and any other code
	 * gives an empty string.
	 */
	private String getProgressLabel(String type) {
		String label = "";
		switch (type) {
			case "A":
				label = context.getString(R.string.todo_progress_finish);
				break;
			case "B":
				label = context.getString(R.string.todo_progress_not_finish);
				break;
			case "C":
				label = context.getString(R.string.todo_progress_not_disposal);
				break;
		}
		return label;
	}

	/**
	 * Builds an activity's standard line and result text from its completion code. "PT" is points
	 * and "R1"/"R2" are percent, both with the chart left visible. "PP" is participation, while
	 * "CT" and every other code are completion, and these three hide the chart. For example, PT
	 * with stdPt 60, lastTryPt 72, ptRfctYn "Y" and ratio 30 gives "<standard> : 60<pt>, <point> :
	 * 30" and "72<pt>".
	 */
	private void bindStandardText(DispGrpActvtMvo disp, StandardViewHolder vh) {
		String stdCd = StringUtil.nullToEmpty(disp.getActvtComplStdCd());
		String left, right;
		String stdPt = StringUtil.toStringOrDefault(disp.getActvtComplStdPt(), "0");
		String ptRfctYn = disp.getPtRfctYn();
		String ratioText = "";

		if ("PT".equals(stdCd)) {
			left = context.getString(R.string.certificate_level_standard) + " : " + stdPt + context.getString(R.string.todo_process_detail_point_text);
			right = StringUtil.toStringOrDefault(disp.getLastTryPt(), "0") + context.getString(R.string.todo_process_detail_point_text);

		} else if ("R1".equals(stdCd) || "R2".equals(stdCd)) {
			left = context.getString(R.string.certificate_level_standard) + " : " + stdPt + "%";
			right = StringUtil.toStringOrDefault(disp.getLastTryPt(), "0") + "%";

		} else if ("PP".equals(stdCd)) {
			left = context.getString(R.string.certificate_level_standard) + " : " + context.getString(R.string.todo_progress_join);
			right = "Y".equals(disp.getLastTryYn()) ? context.getString(R.string.todo_progress_join) : context.getString(R.string.todo_progress_not_join);
			vh.chartLayout.setVisibility(View.INVISIBLE);

		} else if ("CT".equals(stdCd)) {
			left = context.getString(R.string.certificate_level_standard) + " : " + context.getString(R.string.complete);
			right = "Y".equals(disp.getLastTryYn()) ? context.getString(R.string.complete) : context.getString(R.string.actvt_list_lbl_not_completed);
			vh.chartLayout.setVisibility(View.INVISIBLE);

		} else {
			left = context.getString(R.string.certificate_level_standard) + " : " + context.getString(R.string.complete);
			right = "Y".equals(disp.getLastTryYn()) ? context.getString(R.string.complete) : context.getString(R.string.actvt_list_lbl_not_completed);
			vh.chartLayout.setVisibility(View.INVISIBLE);
		}
		// The ratio suffix is added only when point reflection is exactly "Y".
		if ("Y".equals(disp.getPtRfctYn())) {
			ratioText = ", " + context.getString(R.string.todo_process_detail_point) + " : " + StringUtil.toStringOrDefault(disp.getPtRfctRatio(), "0");
		}

		StringBuilder standardText = new StringBuilder();

		// "N" swaps the whole standard line for the not-reflected text, dropping the code-specific
		// part. Any other value, null included, shows that part without a ratio.
		if ("N".equals(ptRfctYn)) {
			standardText.append(context.getString(R.string.certificate_level_standard)).append(" : ").append(context.getString(R.string.todo_u_reflected));

		} else {
			standardText.append(left).append(ratioText);
		}

		vh.text.setText(standardText.toString());
		vh.pointText.setText(right);
	}

	/**
	 * The fill width is taken from the achieved value and the stick position from the required
	 * value, both in points.
	 */
	private void bindProgressBars(StandardViewHolder v, int value, int max) {
		setProgressWidth(v, value);
		setStickMargin(v, max);
	}

	private void setProgressWidth(StandardViewHolder vh, int value) {
		// Scales 1.2 dp per point, so 100 points gives 120 dp and 72 gives 86.4 dp; the pixel
		// result is truncated by the int cast.
		int widthPx = (int) ConvertUtil.dpToPx((float) (value * 1.2), context);
		vh.progress.getLayoutParams().width = widthPx;
		vh.progress.requestLayout();
	}

	private void setStickMargin(StandardViewHolder vh, int value) {
		// A required value below 1 hides the stick, so rows without a target show only the fill.
		if (value < 1) {
			vh.stick.setVisibility(View.GONE);
		} else {
			vh.stick.setVisibility(View.VISIBLE);

			ViewGroup.MarginLayoutParams stickParams = (ViewGroup.MarginLayoutParams) vh.stick.getLayoutParams();
			// Uses 1.19 dp per point, so a target of 60 puts the stick's start margin at 71.4 dp,
			// against 72 dp of fill for 60 achieved points.
			int marginPx = (int) ConvertUtil.dpToPx((float) (value * 1.19), context);
			stickParams.setMarginStart(marginPx);
		}
	}

	/**
	 * Caches the subviews of the standard layout, shared by summary and activity rows; each
	 * binding path sets the visibilities it depends on because a holder can move between the two
	 * kinds.
	 */
	private class StandardViewHolder {
		private RelativeLayout statusLayout;
		private TextView totalCount;
		private ImageView topDivider;
		private RelativeLayout topPadding;

		private TextView title;
		private TextView text;
		private TextView complText;
		private TextView pointText;

		private RelativeLayout bottomPadding;
		private ImageView bottomDivider;
		private RelativeLayout bottomPadding2;

		private RelativeLayout chartLayout;
		private ImageView progress;
		private ImageView stick;
	}

	/**
	 * Caches the subviews of a certificate row: the badge image and the level, track and date
	 * texts.
	 */
	private class CertificateViewHolder {
		private ImageView certificateImage;
		private TextView level;
		private TextView track;
		private TextView date;
	}
}
