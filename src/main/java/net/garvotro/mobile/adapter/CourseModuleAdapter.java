/*
 * Adapter for a course's activity list. Each row shows an icon, type name, title, a progress
 * circle and either an action button or a lock button, and rows can be folded under a group header
 * by display group name. getView reuses rows through a view holder and resets their visibilities.
 * It then builds a ModuleInfo, binds the header and the row, and attaches click handlers. Those
 * handlers check the period and then show host-activity dialogs, call ModuleActionListener, or
 * start ContentDetailActivity. Two pending fields carry a prerequisite jump from the lock button
 * through the confirm dialog to a one-time blink of the target row.
 */
package net.garvotro.mobile.adapter;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvotro.ptl.lms.act.mvo.DispGrpActvtMvo;
import com.lansabex.opus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.garvotro.libedutto.dialog.OnDialogClickListener;
import net.garvotro.libedutto.model.CourseModuleItem;
import net.garvotro.libedutto.util.DateUtil;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;
import net.garvotro.libedutto.widget.ProgressCircle;
import net.garvotro.mobile.activity.CourseDetailMainActivity;
import net.garvotro.mobile.category.ContentDetailActivity;
import net.garvotro.mobile.fragment.CourseModuleListFragment;
import net.garvotro.mobile.program.model.ModuleInfo;

public class CourseModuleAdapter extends BaseAdapter {

    /**
     * Log tag for the date-parsing errors caught in isInSchedule.
     */
    private final String tag = CourseModuleAdapter.class.getSimpleName();
    private final Context context;
    private final LayoutInflater inflater;
    private final List<CourseModuleItem> items;
    private final ModuleActionListener actionListener;
    /**
     * Activity id the adapter is steering towards; 0 means none. Set by showPrerequisiteDialog and
     * findPrerequisite. Cleared by the cancel listener, by the confirm listener's else branch, and
     * by getView once the matching row has blinked.
     */
    private int pendingActvtImplNid = 0;
    /**
     * Index in items of the row found by findPrerequisite; it is handed to the listener by the
     * confirm click handler.
     */
    private int pendingPosition = 0;
    /**
     * openContent writes the opened activity id into this fragment's expandedActvtNid before
     * launching the detail screen.
     */
    private CourseModuleListFragment fragment;

    /**
     * context must be a CourseDetailMainActivity, because the dialog calls cast it. items is
     * kept by reference, so expand flags are written into the caller's list.
     */
    public CourseModuleAdapter(Context context, List<CourseModuleItem> items, ModuleActionListener listener, CourseModuleListFragment fragment) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.actionListener = listener;
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Makes the pending activity visible by opening its collapsed group. The first pass stops at
     * the first item whose activity id equals pendingActvtImplNid. A group name is taken only if
     * that item has a non-empty name and is currently collapsed, so ungrouped or already open
     * targets leave every flag untouched.
     */
    private void expandSelectedGroup() {
        String groupName = "";
        for (int i = 0; i < items.size(); i++) {
            CourseModuleItem item = items.get(i);
            if (Integer.valueOf(pendingActvtImplNid).equals(item.getMvo().getActvtImplNid())) {
                if (!TextUtils.isEmpty(item.getMvo().getDispGrpNm()) && !item.isExpanded()) {
                    groupName = item.getMvo().getDispGrpNm();
                }
                break;
            }
        }

        // The second pass runs only when the first pass captured a name. It expands every row
        // sharing that group name, not just the target, because a group opens and closes as a
        // whole.
        if (!TextUtils.isEmpty(groupName)) {
            for (int i = 0; i < items.size(); i++) {
                if (groupName.equals(items.get(i).getMvo().getDispGrpNm())) {
                    items.get(i).setExpanded(true);
                }
            }
        }
    }

    /**
     * Fades the row background from white to the pre-module colour over 500 ms, then back to white
     * over 500 ms. A cloned set is started as well, delayed by those two fades, and animates the
     * same layout.
     */
    private void animateBackgroundBlink(final LinearLayout moduleLayout) {
        // Both colours are resolved on every call, so each blink reads the current resources.
        final int colorWhite = context.getResources().getColor(R.color.white);
        final int toColor = context.getResources().getColor(com.scic3.ciw.swrkm.R.color.pre_module_bg);

        ValueAnimator fadeToColor = ValueAnimator.ofObject(new ArgbEvaluator(), colorWhite, toColor);
        fadeToColor.setDuration(500);
        fadeToColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animator) {
                moduleLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        ValueAnimator fadeToWhite = ValueAnimator.ofObject(new ArgbEvaluator(), toColor, colorWhite);
        fadeToWhite.setDuration(500);
        fadeToWhite.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animator) {
                moduleLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        // The two 500 ms fades run back to back, so one blink lasts 1000 ms.
        AnimatorSet blinkSet = new AnimatorSet();
        blinkSet.playSequentially(fadeToColor, fadeToWhite);
        blinkSet.start();

        AnimatorSet delayedAnimation = blinkSet.clone();
        // Start delay is 500 + 500 = 1000 ms, so the cloned blink begins as the first one ends and
        // the row blinks twice, finishing at about 2000 ms.
        delayedAnimation.setStartDelay(fadeToColor.getDuration() + fadeToWhite.getDuration());
        delayedAnimation.start();

    }

    /**
     * Launches the content detail screen for one activity, with its ids and chat flag as extras,
     * unless its content status rules it out.
     */
    private void openContent(DispGrpActvtMvo item) {
        // A content status of "99" shows an alert and returns before anything is recorded or
        // launched.
        if ("99".equals(item.getCntsStsCd())) {
            ((CourseDetailMainActivity)context).showAlertDialog(com.scic3.ciw.swrkm.R.string.lecture_not_support_your_language,null,true);
            return;
        }
        // Recorded only on the launching path; the "99" branch above leaves the fragment's field
        // as it was.
        fragment.expandedActvtNid = item.getActvtImplNid();

        Intent intent = new Intent();
        intent.setClass(context, ContentDetailActivity.class);

        intent.putExtra("extra_chNid", item.getChNid());
        intent.putExtra("extra_cntsNid", item.getCntsNid());
        intent.putExtra("extra_crsNid", item.getCrsNid());
        intent.putExtra("extra_cnts_acvtimpl_nid", item.getActvtImplNid());
        intent.putExtra("extra_chat_sup_yn", item.getChatSupYn());
        intent.putExtra("isFromCourse", true);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, hence the type check around the
        // slide-in transition.
        if(context instanceof Activity) {
            ((Activity)context).overridePendingTransition(com.scic3.ciw.swrkm.R.anim.slide_in_from_bottom, com.scic3.ciw.swrkm.R.anim.not_move);
        }
    }

    /**
     * Sets the expand flag on every item whose group name equals moduleItem's, including
     * moduleItem itself. moduleItem must have a non-null group name, since equals is called on it.
     */
    private void setGroupExpanded(CourseModuleItem moduleItem, boolean isExpanded) {
        for (CourseModuleItem item : items) {
            if (moduleItem.getMvo().getDispGrpNm().equals(item.getMvo().getDispGrpNm())) {
                item.setExpanded(isExpanded);
            }
        }
    }

    /**
     * Draws a percentage for lecture rows in three ranges. A value of 0 or below shows plain text
     * such as "0%" with no circle. A value from 1 to 99, for example 45, draws a course-coloured
     * arc with setProgress(45). A value of 100 or more shows muted "100%" text on a grey circle
     * with a thin stroke.
     */
    private void bindProgress(ProgressCircle circle, int progress) {
        circle.setTextSpSize(13);

        if (progress <= 0) {
            circle.setTextColor(context.getResources().getColor(R.color.opus_black_90));
            circle.hideBackgroundCircle();
            circle.setStrokeGone(true);
            circle.setTextContents(String.valueOf(progress) + "%");
            circle.setPaintStrokeWidth(2);
            circle.invalidate();
        } else if (progress < 100) {
            circle.setTextColor(context.getResources().getColor(com.scic3.ciw.swrkm.R.color.course_main));
            circle.setBackgroundCircleColorRes(com.scic3.ciw.swrkm.R.color.course_main_10);
            circle.setStrokeGone(false);
            circle.setColor(context.getResources().getColor(com.scic3.ciw.swrkm.R.color.course_main));
            circle.setPaintStrokeWidth(2);
            circle.setProgress(progress);
        } else {
            circle.setTextColor(context.getResources().getColor(R.color.opus_black_30));
            circle.setBackgroundCircleColorRes(com.scic3.ciw.swrkm.R.color.black_opa_10);
            circle.setStrokeGone(true);
            circle.setTextContents(String.valueOf(progress) + "%");
            circle.setPaintStrokeWidth(1);
            circle.invalidate();
        }
    }

    /**
     * Shows a score as the number plus a localized suffix; for example, point 80 becomes "80"
     * followed by that string. complete picks dark text on a grey circle with a 1-pixel stroke;
     * otherwise the text is course-coloured with no background and a 2-pixel stroke.
     */
    private void bindCompletedProgress(ProgressCircle circle, int point, boolean complete) {
        if (complete) {
            circle.setTextColor(context.getResources().getColor(R.color.opus_black_90));
            circle.setBackgroundCircleColorRes(com.scic3.ciw.swrkm.R.color.black_opa_10);
            circle.setStrokeGone(true);
            circle.setPaintStrokeWidth(1);
        } else {
            circle.setTextColor(context.getResources().getColor(com.scic3.ciw.swrkm.R.color.course_main));
            circle.hideBackgroundCircle();
            circle.setStrokeGone(true);
            circle.setPaintStrokeWidth(2);
        }
        circle.setTextContents(point + context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_process_detail_point_text));
        circle.setTextSpSize(13);
        circle.invalidate();
    }

    /**
     * Chooses what the row's circle shows from the activity type code and the item's last-attempt
     * flags. It delegates to bindProgressLabel for text, bindProgress for percentages, or
     * bindCompletedProgress for scores.
     */
    private void bindProgressStatus(ProgressCircle circle, DispGrpActvtMvo item) {
        String actvtTypCd = item.getActvtTypCd();
        String afaeStsCd= item.getAfaeStsCd();
        boolean lastTryYn = "Y".equals(item.getLastTryYn());
        boolean lastComplStdAcmpYn = "Y".equals(item.getLastComplStdAcmpYn());
        int lastTryPt = item.getLastTryPt();

        // Shared setup applied before any branch, so each bind starts from a visible, bold circle
        // whatever a recycled row showed before.
        circle.setVisibility(View.VISIBLE);
        circle.setTextBold(true);
        circle.setProgressStrokeWidth(2);
        circle.setPaintStrokeWidth(2);

        // actvtTypCd must be non-null, since a String switch on null throws NullPointerException.
        switch (actvtTypCd) {
            case "ACT001":
                // ACT001 counts as attempted only when a try exists and the status is not "TKN".
                // Status "SMT", or "MRK" with results not yet open, shows the submitted label. Any
                // other attempted state shows the score; for example, "MRK" with resOpenYn "Y" and
                // lastTryPt 70 shows "70" plus the point suffix.
                if (!"TKN".equals(afaeStsCd) && lastTryYn) {
                    if ("SMT".equals(afaeStsCd) || ("MRK".equals(afaeStsCd) && "N".equals(item.getResOpenYn()))) {
                        bindProgressLabel(circle, context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_submit));
                        break;
                    }

                    bindCompletedProgress(circle, lastTryPt, lastComplStdAcmpYn);
                    break;
                }

                bindProgressLabel(circle, context.getResources().getString(com.scic3.ciw.swrkm.R.string.myboard_quiz_not_submit));
                break;
            // These three types have no score or percentage; the circle only says whether the
            // learner has taken part.
            case "ACT002":
            case "ACT010":
            case "ACT009":
                if (!lastTryYn) {
                    bindProgressLabel(circle, context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_progress_not_join));
                } else {
                    bindProgressLabel(circle, context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_progress_join));
                }
                break;
            // Lecture rows use the last-try value as a percentage.
            case "ACT007":
                bindProgress(circle, lastTryPt);
                break;
            // ACT008 shows the not-submitted label until a try exists, then the score, styled by
            // the completion flag.
            case "ACT008":
                if (!lastTryYn) {
                    bindProgressLabel(circle, context.getResources().getString(com.scic3.ciw.swrkm.R.string.myboard_quiz_not_submit));
                    break;
                }
                bindCompletedProgress(circle, lastTryPt, lastComplStdAcmpYn);
                break;
            // Any other type goes only by the try flag: no try gives the not-completed label, and
            // any try gives the complete label, whatever the completion flag says.
            default:
                if (!lastTryYn) {
                    bindProgressLabel(circle, context.getString(com.scic3.ciw.swrkm.R.string.actvt_list_lbl_not_completed));
                    break;
                }
                bindProgressLabel(circle, context.getResources().getString(com.scic3.ciw.swrkm.R.string.complete));
        }
    }

    /**
     * Text-only circle at 12sp with no background circle or stroke. It is one point smaller than
     * the 13sp used for percentages and scores.
     */
    private void bindProgressLabel(ProgressCircle circle, String text) {
        circle.setTextSpSize(12);
        circle.setTextColor(context.getResources().getColor(R.color.opus_black_90));
        circle.setTextContents(text);
        circle.hideBackgroundCircle();
        circle.setStrokeGone(true);
        circle.invalidate();
    }

    /**
     * Fills the row body from the item and its ModuleInfo. The essential and point-reflection tags
     * are shown only for an exact "Y", so null counts as no.
     */
    private void bindModuleInfo(ModuleViewHolder holder, DispGrpActvtMvo item, ModuleInfo moduleInfo) {
        holder.moduleIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), moduleInfo.getIconRes(), null));
        holder.typeNameText.setText(moduleInfo.getTypeName());
        if ("Y".equals(StringUtil.nullToEmpty(item.getEsstYn()))) {
            holder.essentialText.setVisibility(View.VISIBLE);
        } else {
            holder.essentialText.setVisibility(View.GONE);
        }
        if ("Y".equals(StringUtil.nullToEmpty(item.getPtRfctYn()))) {
            holder.pointReflectionText.setVisibility(View.VISIBLE);
        } else {
            holder.pointReflectionText.setVisibility(View.GONE);
        }
        holder.titleText.setText(item.getActvtImplNm());
        bindProgressStatus(holder.progressCircle, item);
        holder.implText.setText(StringUtil.toDisplayText(moduleInfo.getButtonTitle()));
        // Only ever turns one of the two buttons on. getView hides both before calling this, so a
        // recycled row never keeps the other button from its previous item.
        if (isPrerequisiteComplete(item)) {
            holder.implLayout.setVisibility(View.VISIBLE);
        } else {
            holder.lockButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets header and divider visibility for one row. getView has already hidden both top dividers
     * and shown groupTopDivider, and this method adjusts from that baseline. Grouped rows are
     * folded by hiding moduleLayout while a header row stays visible. Ungrouped rows after the
     * first get the long divider. The first ungrouped row ends up with no top divider at all.
     */
    private void bindGroupHeader(ModuleViewHolder holder, CourseModuleItem item, int position) {
        String groupName = StringUtil.nullToEmpty(item.getMvo().getDispGrpNm());

        if (item.isGrouped()) {
            if (item.isGroupHeader()) {
                holder.groupLayout.setVisibility(View.VISIBLE);
                holder.groupNameText.setText(groupName);
                // The count comes from the header item's own stored group count and is passed
                // through toStringOrDefault with "0" as the fallback.
                holder.groupCountText.setText(StringUtil.formatResource(context, com.scic3.ciw.swrkm.R.string.common_search_all_cases, StringUtil.toStringOrDefault(getGroupCount(position), "0")));
            } else {
                holder.groupLayout.setVisibility(View.GONE);
            }

            if (item.isExpanded()) {
                holder.moduleLayout.setVisibility(View.VISIBLE);
                holder.expandIcon.setImageResource(com.scic3.ciw.swrkm.R.drawable.course_arrow_up);
            } else {
                holder.moduleLayout.setVisibility(View.GONE);
                holder.expandIcon.setImageResource(com.scic3.ciw.swrkm.R.drawable.course_arrow_down);
            }
            // For grouped rows after the first, the long divider stays hidden. The first row
            // instead loses the divider above its group header, so the list does not open with a
            // line.
            if (position >= 1) {
                holder.topLongDivider.setVisibility(View.GONE);
            } else {
                holder.groupTopDivider.setVisibility(View.GONE);
            }
            holder.topShortDivider.setVisibility(View.VISIBLE);
        } else {
            holder.groupLayout.setVisibility(View.GONE);
            holder.moduleLayout.setVisibility(View.VISIBLE);

            if (position >= 1) {
                holder.topLongDivider.setVisibility(View.VISIBLE);
                holder.topShortDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the count stored on the item at this position; only header rows use it.
     */
    private Integer getGroupCount(int position) {
        return items.get(position).getGroupCount();
    }

    /**
     * True when there is no prerequisite, meaning a null or 0 id. Otherwise it is true only for a
     * completion flag of exactly "Y". For example, a prerequisite id of 15 with a null flag gives
     * false, and the row gets the lock button.
     */
    private boolean isPrerequisiteComplete(DispGrpActvtMvo item) {
        return (item.getPrreqActvtImplNid() != null && item.getPrreqActvtImplNid() != 0) ?
                "Y".equals(StringUtil.nullToEmpty(item.getPrreqActvtComplYn())) : true;
    }

    /**
     * Gate used by every click handler on a row. Only a period status of "END" blocks, with an
     * alert; any other value, null included, lets the click through.
     */
    private boolean checkPeriodOpen(int position) {
        if ("END".equals(items.get(position).getPeriodStatusCode())) {
            ((CourseDetailMainActivity)context).showAlertDialog(com.scic3.ciw.swrkm.R.string.todo_course_not_open_period, null, true);
            return false;
        }

        return true;
    }

    /**
     * True only when both the start and the end bound are confirmed; a missing or unparsable bound
     * leaves its flag false.
     */
    private boolean isInSchedule(DispGrpActvtMvo item) {
        boolean after = false;
        boolean before = false;
        // With a server time, both bounds are inclusive through !before and !after, so a server
        // time equal to the end still counts as in schedule. If parsing throws, the error is
        // logged and only the flags set so far remain; for example, a good start with a bad end
        // still returns false.
        if(!StringUtil.isEmpty(item.getServerTime())) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date currentTime = formatter.parse(item.getServerTime());
                if (!StringUtil.isEmpty(item.getStuSchdStrDtm())) {
                    after = !currentTime.before(formatter.parse(item.getStuSchdStrDtm())); // start time
                }
                if (!StringUtil.isEmpty(item.getStuSchdEndDtm())) {
                    before = !currentTime.after(formatter.parse(item.getStuSchdEndDtm()));  // end time
                }
            } catch (Exception e) {
                LogUtil.error(tag, e);
            }
        } else {
            // Without a server time, each bound is checked by DateUtil.compareWithNow against the
            // current time. A null bound is treated as not met.
            after = item.getStuSchdStrDtm() != null ? DateUtil.compareWithNow(true, item.getStuSchdStrDtm(), "yyyy-MM-dd HH:mm:ss") : false;
            before = item.getStuSchdEndDtm() != null ? DateUtil.compareWithNow(false, item.getStuSchdEndDtm(), "yyyy-MM-dd HH:mm:ss") : false;
        }
        return after && before;

    }

    /**
     * Builds the icon, type name and button text for one activity. A null item returns an empty
     * ModuleInfo.
     */
    private ModuleInfo createModuleInfo(DispGrpActvtMvo item) {
        ModuleInfo moduleInfo = new ModuleInfo();

        if (item != null) {
            boolean complete = "Y".equals(item.getLastComplStdAcmpYn());
            boolean lastTryYn = "Y".equals(item.getLastTryYn());

            // As in bindProgressStatus, a null type code throws here.
            switch (item.getActvtTypCd()) {
                case "ACT001": {
                    moduleInfo.setTypeName(item.getActvtTypNm());
                    moduleInfo.setIconRes(com.scic3.ciw.swrkm.R.drawable.ic_exam_gray);
                    // Uses the same attempted test as bindProgressStatus for ACT001, so the button
                    // text and the circle agree on whether the exam was taken.
                    if (!"TKN".equals(item.getAfaeStsCd()) && lastTryYn) {
                        moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_process_exam_confirm));
                    } else {
                        moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_exam_detail_top_msg_start));
                    }
                    break;
                }
                case "ACT002": {
                    moduleInfo.setTypeName(item.getActvtTypNm());
                    moduleInfo.setIconRes(com.scic3.ciw.swrkm.R.drawable.ic_survey_gray);
                    if (!lastTryYn) {
                        moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_process_survey_start));
                    } else {
                        moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_process_survey_confirm));
                    }

                    break;
                }

                case "ACT007": // 강의
                {
                    moduleInfo.setTypeName(item.getActvtTypNm());
                    moduleInfo.setIconRes(com.scic3.ciw.swrkm.R.drawable.ic_lecture_gray);
                    moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_lecture_top_btn_msg_start));
                    break;
                }

                case "ACT008": {
                    moduleInfo.setTypeName(item.getActvtTypNm());
                    moduleInfo.setIconRes(com.scic3.ciw.swrkm.R.drawable.ic_homework_gray);
                    moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_process_detail_check2));
                    break;
                }

                case "ACT009": // Channel
                {
                    moduleInfo.setTypeName(item.getActvtTypNm());
                    moduleInfo.setIconRes(com.scic3.ciw.swrkm.R.drawable.ic_live_channel_gray);
                    // Here only an on-air code of "T" counts as finished. It then offers replay
                    // when VOD is supported and the ended text otherwise; every other code gets
                    // the start text.
                    if ("T".equals(item.getOnAirStsCd())) {
                        if ("Y".equals(item.getVodSupYn())) {
                            moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.live_channel_replay));
                        } else {
                            moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.actvt_lecture_msg_ended));
                        }
                    } else {
                        moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_lecture_top_btn_msg_start));
                    }
                    break;
                }

                case "ACT010": {  // 레벨업퀘스트
                    moduleInfo.setTypeName(item.getActvtTypNm());
                    moduleInfo.setIconRes(com.scic3.ciw.swrkm.R.drawable.ic_levelup_quest_gray);
                    moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.actvt_quest_lbl_show_quest));
                    break;
                }

                default: {
                    moduleInfo.setTypeName(item.getActvtTypNm());
                    moduleInfo.setIconRes(0);
                    if (!lastTryYn) {
                        moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_process_detail_start));
                    } else {
                        moduleInfo.setButtonTitle(context.getResources().getString(com.scic3.ciw.swrkm.R.string.todo_process_exam_confirm));
                    }
                    break;
                }
            }

            // The completion icon replaces the type icon for every type once the completion flag
            // is "Y".
            if (complete) {
                moduleInfo.setIconRes(com.scic3.ciw.swrkm.R.drawable.course_ic_complete);
            }
        }

        return moduleInfo;
    }

    // Follows the prerequisite chain back to the first activity whose own prerequisite is complete.
    private void findPrerequisite(int actvtImplNid) {
        // An id of 0 ends the walk with the pending fields unchanged, so the value set by
        // showPrerequisiteDialog stays.
        if (actvtImplNid == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            DispGrpActvtMvo item = items.get(i).getMvo();
            // An id that matches no item also leaves the pending fields as they were.
            if (Integer.valueOf(actvtImplNid).equals(item.getActvtImplNid())) {
                if (isPrerequisiteComplete(item)) {
                    pendingActvtImplNid = actvtImplNid;
                    pendingPosition = i;
                    return;
                } else {
                    // Reaching this branch means this item's prerequisite id is non-null and
                    // non-zero, so the walk steps one link further back. For example, locked A
                    // needs B and B needs C, where C has no prerequisite: the call for B recurses
                    // to C, which sets pending to C and its index.
                    findPrerequisite(item.getPrreqActvtImplNid());
                }
            }
        }
    }

    /**
     * Returns null past the end of the list, which getView checks before binding.
     */
    public CourseModuleItem getItemAt(int position) {
        return position < getCount() ? items.get(position) : null;
    }

    /**
     * Sets pending to the direct prerequisite, then asks for confirmation. The lock button that
     * calls this is only shown when isPrerequisiteComplete is false, which needs a non-null,
     * non-zero prerequisite id.
     */
    public void showPrerequisiteDialog(Integer prerequisiteNid) {
        pendingActvtImplNid = prerequisiteNid;
        ((CourseDetailMainActivity)context).showConfirmDialog(com.scic3.ciw.swrkm.R.string.todo_pre_require_couse_title, com.scic3.ciw.swrkm.R.string.todo_pre_require_couse_detail,
                com.scic3.ciw.swrkm.R.string.cancel, cancelClickListener, com.scic3.ciw.swrkm.R.string.confirm, confirmClickListener);
    }

    /**
     * Order matters. findPrerequisite must run first so that expandSelectedGroup opens the group
     * of the activity actually found. If the listener reports that position as not openable,
     * onModuleSelected gets it and the pending id is kept, so the next bind of that row blinks it.
     * Otherwise both fields are cleared.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            findPrerequisite(pendingActvtImplNid);
            expandSelectedGroup();
            if (!actionListener.isOpenable(pendingPosition)) {
                actionListener.onModuleSelected(pendingPosition);
            } else {
                pendingActvtImplNid = 0;
                pendingPosition = 0;
            }
        }
    };

    /**
     * Dismissing the dialog drops the pending jump, so no row blinks later.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pendingActvtImplNid = 0;
            pendingPosition = 0;
        }
    };

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ModuleViewHolder holder;
        final CourseModuleItem item = getItemAt(position);

        // A holder is built only when the row is first inflated; recycled rows get it back from
        // the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(com.scic3.ciw.swrkm.R.layout.item_course_module_list, null);

            holder = new ModuleViewHolder();
            holder.groupLayout = (LinearLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_group_layout);
            holder.groupNameText = (TextView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_group_name);
            holder.groupCountText = (TextView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_group_count);
            holder.expandIcon = (ImageView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_expand_icon);
            holder.groupExpandButton = (RelativeLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_group_expand_layout_btn);
            holder.groupTopDivider = (ImageView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_group_top_divider);
            holder.bottomPaddingLayout = (RelativeLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_bottom_padding_layout);
            holder.topLongDivider = (ImageView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_view_top_long_divider);
            holder.topShortDivider = (LinearLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_view_top_short_divider);
            holder.titleText = (TextView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_title);
            holder.moduleIcon = (ImageView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_icon);
            holder.typeNameText = (TextView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_type_name);
            holder.essentialText = (TextView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_esst);
            holder.pointReflectionText = (TextView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_point_reflection);
            holder.implText = (TextView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_impl);
            holder.implLayout = (RelativeLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_impl_layout);
            holder.lockButtonLayout = (RelativeLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_lock_btn_layout);
            holder.progressCircle = (ProgressCircle) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_progress_circle);
            holder.mainLayoutButton = (RelativeLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_main_layout_btn);
            holder.moduleLayout = (LinearLayout) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_layout);
            holder.bottomPaddingDivider = (ImageView) convertView.findViewById(com.scic3.ciw.swrkm.R.id.module_bottom_padding_layout_divider);
            convertView.setTag(holder);
        } else {
            holder = (ModuleViewHolder) convertView.getTag();
        }

        if (item != null) {
            // Resets the views that the bind methods only switch one way, so state from the row's
            // previous item cannot leak in.
            holder.topLongDivider.setVisibility(View.GONE);
            holder.topShortDivider.setVisibility(View.GONE);
            holder.implLayout.setVisibility(View.GONE);
            holder.lockButtonLayout.setVisibility(View.GONE);
            holder.groupTopDivider.setVisibility(View.VISIBLE);

            ModuleInfo moduleInfo = createModuleInfo(item.getMvo());

            bindGroupHeader(holder, item, position);
            bindModuleInfo(holder, item.getMvo(), moduleInfo);

            // The first bind of the pending row blinks it and clears both pending fields, so the
            // blink happens once and not on every later rebind.
            if(StringUtil.toIntOrDefault(item.getMvo().getActvtImplNid(),0) == pendingActvtImplNid) {
                animateBackgroundBlink(holder.moduleLayout);
                pendingActvtImplNid = 0;
                pendingPosition = 0;
            }

            // Only the last row shows the bottom padding and its divider.
            if (getCount() == (position + 1)) {
                holder.bottomPaddingLayout.setVisibility(View.VISIBLE);
                holder.bottomPaddingDivider.setVisibility(View.VISIBLE);
            } else {
                holder.bottomPaddingLayout.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind and capture this call's position and item, so a
            // recycled row always acts on the item it currently shows.
            holder.lockButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkPeriodOpen(position)) {
                        showPrerequisiteDialog(item.getMvo().getPrreqActvtImplNid());
                    }
                }
            });

            // Flips the whole group using this row's current flag, then notifyDataSetChanged
            // rebinds every row so the members fold or unfold together.
            holder.groupExpandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setGroupExpanded(item, !item.isExpanded());
                    notifyDataSetChanged();
                }
            });

            holder.implLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkPeriodOpen(position)) {
                        // Live channel rows branch on the on-air code. "S" shows a not-started
                        // alert and "E" goes to onLiveChannelSelected. Any other code opens the
                        // recording when VOD is supported and the content status is "08", shows a
                        // not-ready message for VOD in any other status, and shows an ended alert
                        // when there is no VOD.
                        if ("ACT009".equals(item.getMvo().getActvtTypCd())) {
                            switch (item.getMvo().getOnAirStsCd()) {
                                case "S":
                                    ((CourseDetailMainActivity)context).showAlertDialog(com.scic3.ciw.swrkm.R.string.live_channel_msg_before_lecture,null,false);
                                    break;
                                case "E":
                                    actionListener.onLiveChannelSelected(position);
                                    break;
                                default:
                                    if ("Y".equals(item.getMvo().getVodSupYn())) {
                                        if ("08".equals(item.getMvo().getCntsStsCd())) {
                                            openContent(item.getMvo());
                                            return;
                                        } else {
                                            ((CourseDetailMainActivity)context).showMessageDialog(context.getResources().getString(com.scic3.ciw.swrkm.R.string.live_channel_message_video_not_ready));
                                            return;
                                        }
                                    }

                                    ((CourseDetailMainActivity)context).showAlertDialog(com.scic3.ciw.swrkm.R.string.live_channel_end_live,null,false);
                                    break;
                            }

                            // Returning here keeps live channel rows from falling through to
                            // openModule below.
                            return;
                        }

                        // For lectures, a tbook flag of "Y" skips the content check and opens only
                        // inside the schedule. Without it, a null or 0 content id shows an alert
                        // whose button hands the row to openModule. Otherwise the schedule check
                        // decides between opening and the not-in-period alert.
                        if ("ACT007".equals(item.getMvo().getActvtTypCd())) {
                            if ("Y".equals(StringUtil.nullToEmpty(item.getMvo().getTbookUseYn()))) {
                                if (isInSchedule(item.getMvo())) {
                                    openContent(item.getMvo());
                                } else {
                                    ((CourseDetailMainActivity)context).showAlertDialog(com.scic3.ciw.swrkm.R.string.actvt_not_period,null,true);
                                }
                                return;
                            }

                            if (item.getMvo().getCntsNid() == null || item.getMvo().getCntsNid() == 0) {
                                ((CourseDetailMainActivity)context).showAlertDialogWithListener(com.scic3.ciw.swrkm.R.string.actvt_lecture_msg_no_contents,null,new OnDialogClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        actionListener.openModule(position);
                                    }
                                });
                                return;
                            }

                            if (isInSchedule(item.getMvo())) {
                                openContent(item.getMvo());
                            } else {
                                ((CourseDetailMainActivity)context).showAlertDialog(com.scic3.ciw.swrkm.R.string.actvt_not_period,null,true);
                            }
                            return;
                        }

                        // Every other type is handed to the listener.
                        actionListener.openModule(position);
                        return;
                    }
                }
            });

            // Tapping the row body opens the module after the period check alone. It does not look
            // at prerequisites, so even a locked row still opens here.
            holder.mainLayoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkPeriodOpen(position)) {
                        actionListener.openModule(position);
                        return;
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private class ModuleViewHolder {
        private LinearLayout groupLayout;
        private TextView groupNameText;
        private TextView groupCountText;
        private ImageView expandIcon;
        private RelativeLayout groupExpandButton;
        private ImageView moduleIcon;
        private TextView typeNameText;
        private TextView pointReflectionText;
        private TextView essentialText;
        private RelativeLayout lockButtonLayout;
        private TextView titleText;
        private TextView implText;
        private RelativeLayout implLayout;
        private ImageView topLongDivider;
        private ImageView groupTopDivider;
        private LinearLayout topShortDivider;
        private RelativeLayout bottomPaddingLayout;
        private ImageView bottomPaddingDivider;
        private ProgressCircle progressCircle;
        private RelativeLayout mainLayoutButton;
        private LinearLayout moduleLayout;
    }

    /**
     * Callbacks for the host. onModuleSelected receives the prerequisite position from the confirm
     * dialog, and isOpenable is asked about that position first. onLiveChannelSelected gets live
     * rows with code "E". openModule gets body taps, lectures with no content after their alert,
     * and the action button of other types.
     */
    public interface ModuleActionListener {
        void onModuleSelected(int position);

        void onLiveChannelSelected(int position);
        void openModule(int position);
        boolean isOpenable(int position);
    }
}
