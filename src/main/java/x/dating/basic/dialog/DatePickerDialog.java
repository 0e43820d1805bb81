/*
 * A DialogFragment that first fills dialogDatePicker with a layout id by injection, then inflates
 * that layout and injects the toolbar and picker fields, all in that order in onCreateView.
 * onViewCreated connects the toolbar's cancel and save buttons to this class and sets the picker
 * from the birthday argument. onStart then pins the window to the bottom at full screen width.
 * Only onSaveClick reads the picker and calls the listener. The listener is held in a plain field,
 * so it is lost when the fragment is recreated.
 */
package x.dating.basic.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

import x.dating.basic.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XToolbar;

/**
 * Bottom dialog for picking a birthday. Save reports the date as yyyy-MM-dd together with the age
 * it gives today.
 */
public class DatePickerDialog extends DialogFragment implements XToolbar.OnButtonClick {

    /**
     * Receives the saved date: date is zero-padded yyyy-MM-dd with a month from 1 to 12.
     */
    public interface OnDatePickedListener {
        void onDatePicked(String date, int age);
    }

    private OnDatePickedListener mListener;
    @XView
    private XToolbar mDialogToolbar;
    @XView
    private DatePicker mDatePicker;
    @XResource
    private int dialogDatePicker;

    public static DatePickerDialog newInstance() {
        return newInstance("");
    }

    /**
     * birthday is yyyy-MM-dd; an empty one opens the picker on the youngest allowed birthday.
     */
    public static DatePickerDialog newInstance(String birthday) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle bundle = new Bundle();
        // Passed through the arguments rather than a field, so it survives the fragment being
        // recreated.
        bundle.putString("extra_birthday", birthday);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setDatePickedListener(OnDatePickedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must come before the dialog's content is set, which is why it runs
        // here and not in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Resource injection must run before inflate, because dialogDatePicker stays 0 until
        // RInject fills it.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogDatePicker, container);
        // View injection needs the inflated view, so it comes after inflate; mDialogToolbar and
        // mDatePicker are null until then.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mDialogToolbar.setTitle(R.string.label_birthday);
        mDialogToolbar.setOnButtonClick(this);
        initDate();
    }

    /**
     * The latest date allowed is today minus the default minimum age, e.g. 18 years.
     */
    private void initDate() {
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, -XVUtils.getInteger(R.integer.app_default_min_age));
        mDatePicker.setMaxDate(maxDate.getTimeInMillis());

        int year = maxDate.get(Calendar.YEAR);
        int month = maxDate.get(Calendar.MONTH);
        int day = maxDate.get(Calendar.DAY_OF_MONTH);
        // TextUtils.isEmpty treats a null value like an empty one, so both fall back to the max
        // date.
        String birthday = getArguments() == null ? "" : getArguments().getString("extra_birthday");
        if (!TextUtils.isEmpty(birthday) && birthday.indexOf("-") != -1) {
            // Expects the numbers year-month-day. "1995-07-03" gives year 1995, month 6 (Calendar
            // months start at 0) and day 3. A value with a dash but fewer than three parts, or
            // with parts that are not digits, throws an exception.
            String[] s = birthday.split("-");
            year = Integer.parseInt(s[0]);
            month = Integer.parseInt(s[1]) - 1;
            day = Integer.parseInt(s[2]);
        }
        mDatePicker.updateDate(year, month, day);
    }

    /**
     * Full years between the birthday and today: one less while this year's birthday is still
     * ahead.
     */
    private int getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int todayMonth = today.get(Calendar.MONTH);
        // month is 0-based like Calendar.MONTH. For a birthday on month 6, day 3, a today of month
        // 6, day 2 counts one year less than the year difference, while a today of day 3 counts
        // the full difference.
        if (todayMonth < month || (todayMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // super.onStart has shown the dialog, so its window now exists and can be pinned to
            // the bottom at full screen width.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(XVUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveClick() {
        // The picker's values are still readable after the dismiss, so dismissing first loses
        // nothing. dismissAllowingStateLoss avoids an exception if the state has already been
        // saved.
        dismissAllowingStateLoss();
        int year = mDatePicker.getYear();
        int month = mDatePicker.getMonth();
        int day = mDatePicker.getDayOfMonth();
        if (mListener != null) {
            // Locale.US keeps the digits ASCII whatever the device locale, and month + 1 turns the
            // 0-based month into 1 to 12. Year 1990, month 0, day 9 becomes 1990-01-09.
            String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
            mListener.onDatePicked(date, getAge(year, month, day));
        }
    }
}
