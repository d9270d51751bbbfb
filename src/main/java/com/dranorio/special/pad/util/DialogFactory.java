/*
 * Builds and shows the app's custom dialogs from inflated layouts: plain notices with an optional
 * colored title, a picture-or-video choice, a blocking progress dialog, single-choice class
 * pickers, and a prompt to install a bundled client APK. Every builder creates a Dialog on the
 * given Activity, makes its window background transparent, drops the title bar, inflates its
 * layout and sets window layout params around it. Button handlers dismiss the dialog and report
 * back through the listener interfaces declared here, or start the APK install. Most builders show
 * the dialog themselves and return nothing; only the progress builder returns its dialog unshown,
 * for the caller to show and dismiss.
 */
package com.dranorio.special.pad.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.adapter.ClassSelectAdapter;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.SelectedClass;

import java.util.ArrayList;

public class DialogFactory {

    /**
     * Runs after the notice dialog's confirm button has dismissed it.
     */
    public interface ConfirmBtnClickListener {
        public void onConfirmBtnClickListener();
    }

    public interface OptionListener {
        /**
         * The two values passed to onOptionSelect: 0 for the picture button and 1 for the video
         * button.
         */
        public static final int PIC_OPTION_FLAG = 0;
        public static final int VIDEO_OPTION_FLAG = 1;

        public void onOptionSelect(int option);
    }

    public static void createNormalDialog(Activity ctx, String info) {
        // An empty title makes createBaseNormalDialog hide the title view, and -1 for both colors
        // keeps the layout's own text colors.
        String title = "";
        int titleTextColorId = -1;
        int infoTextColorId = -1;
        createBaseNormalDialog(ctx, title, info, titleTextColorId, infoTextColorId, null);
    }

    public static void createPushSuccessNormalDialog(Activity ctx, String info,
                                                     ConfirmBtnClickListener confirmBtnClickListener) {
        // The title says the class circle post was published successfully and uses the normal_bule
        // color; the listener runs after confirm closes the dialog.
        String title = "班级圈发布成功!";
        int titleTextColorId = R.color.normal_bule;
        int infoTextColorId = -1;
        createBaseNormalDialog(ctx, title, info, titleTextColorId, infoTextColorId,
                confirmBtnClickListener);
    }

    public static void createPushFailNormalDialog(Activity ctx, String info) {
        // The title says publishing failed and uses the red color resource; with no listener,
        // confirm only closes the dialog.
        String title = "发布失败";
        int titleTextColorId = R.color.normal_red;
        int infoTextColorId = -1;
        createBaseNormalDialog(ctx, title, info, titleTextColorId, infoTextColorId, null);
    }

    /**
     * Shared body of the three notice dialogs: one message, an optional title, and a confirm
     * button that is the only way out, because the dialog is made non-cancelable. Color arguments
     * are resource ids, and -1 means leave the layout's color unchanged.
     */
    private static void createBaseNormalDialog(Activity ctx, String title, String info,
                                               int titleTextColorId, int infoTextColorId,
                                               ConfirmBtnClickListener confirmBtnClickListener) {
        final Dialog dialog = new Dialog(ctx);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This must come before any content is set, because Android rejects window feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without a parent, so the root's XML layout params are ignored; the params
        // passed to setContentView below size the window instead.
        View view = inflater.inflate(R.layout.dialog_normal_dialog_layout, null);

        TextView mTitleText = (TextView) view.findViewById(R.id.title_text);
        TextView mContentText = (TextView) view.findViewById(R.id.content_text);

        mContentText.setText(info);
        // TextUtils.isEmpty treats null and "" alike as no title, and GONE makes the title view
        // take no space.
        if (TextUtils.isEmpty(title)) {
            mTitleText.setVisibility(View.GONE);
        } else {
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(title);
        }

        if (titleTextColorId != -1) {
            mTitleText.setTextColor(ctx.getResources().getColor(titleTextColorId));
        }
        if (infoTextColorId != -1) {
            mContentText.setTextColor(infoTextColorId);
        }

        TextView mBtnConfirm = (TextView) view.findViewById(R.id.btn_normal_confirm);
        mBtnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one is gone.
                dialog.dismiss();
                if (confirmBtnClickListener != null) confirmBtnClickListener.onConfirmBtnClickListener();
            }
        });

        // The back key and outside taps cannot close it; only the confirm button does.
        dialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        dialog.setContentView(view, params);
    }

    /**
     * Offers posting pictures or a video; each button passes its OptionListener flag and then
     * closes the dialog. setCancelable is not called, so the back key can also close it, and no
     * callback fires then.
     */
    public static void createBjqOptionDialog(Activity ctx, OptionListener optionListener) {
        final Dialog dialog = new Dialog(ctx);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.dialog_bjq_option_layout, null);

        TextView mPushPicText = (TextView) view.findViewById(R.id.btn_push_pic);
        TextView mPushVideoText = (TextView) view.findViewById(R.id.btn_push_video);

        mPushPicText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                optionListener.onOptionSelect(OptionListener.PIC_OPTION_FLAG);
                dialog.dismiss();
            }
        });

        mPushVideoText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                optionListener.onOptionSelect(OptionListener.VIDEO_OPTION_FLAG);
                dialog.dismiss();
            }
        });


        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        dialog.setContentView(view, params);
    }

    /**
     * Builds a progress dialog but does not show it; the caller owns show and dismiss, and because
     * it is non-cancelable the user cannot close it.
     */
    public static Dialog createPushBJQProcessDialog(Activity ctx) {
        final Dialog dialog = new Dialog(ctx);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.dialog_push_bjq_process, null);

        dialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        dialog.setContentView(view, params);

        return dialog;
    }

    /**
     * 班级选择对话框监听器
     */
    public interface ClassSelectListener {
        /**
         * Receives the classId of the selected entry when the picker's confirm button is pressed.
         */
        public void onClassSelect(String classId);
    }

    /**
     * 班级选择对话框
     */
    public static void createClassSelectDialog(final Activity ctx, ArrayList<Classes> classes,
                                               final ClassSelectListener classSelectListener) {
        // Wraps each Classes entry in a SelectedClass holding its id, name and a selection flag;
        // the click and confirm handlers below read and write these flags.
        final ArrayList<SelectedClass> classesAdapterDataSet = new ArrayList<SelectedClass>();
        for (Classes cla : classes) {
            SelectedClass selectedClass = new SelectedClass();
            selectedClass.classId = cla.classId;
            selectedClass.name = cla.name;
            selectedClass.isSelected = false;

            classesAdapterDataSet.add(selectedClass);
        }

        final ClassSelectAdapter classSelectAdapter = new ClassSelectAdapter(ctx);
        // The first entry is then marked selected, so at least one class is required: get(0) on an
        // empty list throws IndexOutOfBoundsException.
        classSelectAdapter.setDataSet(classesAdapterDataSet);

        //默认选中第一个班级
        classesAdapterDataSet.get(0).isSelected = true;

        final Dialog dialog = new Dialog(ctx);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.dialog_class_select_layout, null);

        ListView classList = (ListView) view.findViewById(R.id.class_listview);
        classList.setAdapter(classSelectAdapter);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Keeps exactly one flag set: clear every flag, set the tapped row's flag, then
                // notifyDataSetChanged so the adapter redraws the selection markers.
                for (SelectedClass selectedClass : classesAdapterDataSet) {
                    selectedClass.isSelected = false;
                }
                classesAdapterDataSet.get(position).isSelected = true;
                classSelectAdapter.notifyDataSetChanged();
            }
        });

        TextView mBtnConfirm = (TextView) view.findViewById(R.id.btn_normal_confirm);
        mBtnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Calls the listener once for each flagged entry, which is a single call while
                // only one flag is set; the dialog closes afterwards either way.
                for (SelectedClass selectedClass : classesAdapterDataSet) {
                    if (selectedClass.isSelected) {
                        classSelectListener.onClassSelect(selectedClass.classId);
                    }
                }
                dialog.dismiss();
            }
        });

        // Unlike the other dialogs, the content is set first and the window's existing attributes
        // are then edited and written back.
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // getDimension returns pixels as a float, truncated here to an int, so the window height
        // is fixed while its width wraps the content.
        params.height = (int) ctx.getResources().getDimension(R.dimen.class_select_dialog_height);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }


    /**
     * 班级选择对话框
     */
    public static void createClassSelectDialog2(final Activity ctx, ArrayList<Classes> classes,
                                                final ClassSelectListener classSelectListener) {
        final ArrayList<SelectedClass> classesAdapterDataSet = new ArrayList<SelectedClass>();
        for (Classes cla : classes) {
            SelectedClass selectedClass = new SelectedClass();
            selectedClass.classId = cla.classId;
            selectedClass.name = cla.name;

            // Preselects the entry whose classId equals the stored current class. If none matches,
            // no row starts selected and confirm just closes the dialog without calling the
            // listener; entries sharing that id would all start selected until a tap clears them.
            if (ZYPreference.getInstance(ctx.getApplicationContext()).getCurrentClasses().classId.equals(selectedClass.classId)) {
                selectedClass.isSelected = true;
            } else {
                selectedClass.isSelected = false;
            }

            classesAdapterDataSet.add(selectedClass);
        }

        final ClassSelectAdapter classSelectAdapter = new ClassSelectAdapter(ctx);
        classSelectAdapter.setDataSet(classesAdapterDataSet);

        final Dialog dialog = new Dialog(ctx);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The flow is the same as in createClassSelectDialog, but with the
        // dialog_class_select_layout2 layout and no forced selection of the first entry.
        View view = inflater.inflate(R.layout.dialog_class_select_layout2, null);

        ListView classList = (ListView) view.findViewById(R.id.class_listview);
        classList.setAdapter(classSelectAdapter);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                for (SelectedClass selectedClass : classesAdapterDataSet) {
                    selectedClass.isSelected = false;
                }
                classesAdapterDataSet.get(position).isSelected = true;
                classSelectAdapter.notifyDataSetChanged();
            }
        });

        TextView mBtnConfirm = (TextView) view.findViewById(R.id.btn_normal_confirm);
        mBtnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                for (SelectedClass selectedClass : classesAdapterDataSet) {
                    if (selectedClass.isSelected) {
                        classSelectListener.onClassSelect(selectedClass.classId);
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = (int) ctx.getResources().getDimension(R.dimen.class_select_dialog_height);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }


    /**
     * Prompts to install the client APK bundled in assets: confirm copies and launches it through
     * InstallAssertClientApk, and cancel only closes. The dialog is non-cancelable, so these two
     * buttons are the only exits.
     */
    public static void createInstallClientPlugDialog(final Activity context) {
        final Dialog updateDialog = new Dialog(context);

        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.show();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_client_plug_install_layout, null);

        TextView mUpdateConfirmBtn = (TextView) view.findViewById(R.id.update_confirm_btn);
        TextView mUpdateCancelBtn = (TextView) view.findViewById(R.id.update_cancel_btn);
        LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);


        updateDialog.setCancelable(false);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        updateDialog.setContentView(view, params);
        updateDialog.show();

        mUpdateConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // installAPK copies the file and starts the installer on the UI thread before this
                // dialog is dismissed.
                InstallAssertClientApk.installAPK(context);
                updateDialog.dismiss();
            }
        });
        mUpdateCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                updateDialog.dismiss();
            }
        });
    }
}
