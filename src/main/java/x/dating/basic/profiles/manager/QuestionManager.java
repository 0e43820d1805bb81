/*
 * Picks one blank field of a profile at random and opens a dialog asking the user to fill it in.
 * It keeps a per-user two-hour throttle and a running count of prompts, both in ACache.
 * canAskQuestion is static and separate from the instance methods, so any throttling happens
 * before showQuestion is called. showQuestion collects the empty fields, chooses one, opens it
 * through showDialog, and then increments the stored ask count.
 */
package x.dating.basic.profiles.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import x.dating.api.model.ProfileBean;
import x.dating.basic.profiles.dialog.QuestionDialog;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.manager.XPickerM;

public class QuestionManager {

    // 问问题弹窗的时间间隔，毫秒
    private static final int QUESTION_ASK_SPACE = 2 * 60 * 60 * 1000;
    // 缓存中的提问时间key值
    private static final String CACHE_KEY_QUESTION_ASK_TIME = "question_ask_time";
    // 缓存中的提问次数key值
    private static final String CACHE_KEY_QUESTION_ASK_TIMES = "question_ask_times";
    /**
     * showQuestion and showDialog cast this to Activity, so it has to be an Activity or those
     * casts throw ClassCastException.
     */
    private Context mContext;
    private FragmentManager fragmentManager;
    private ProfileBean mProfileBean;

    /**
     * type is the value toString returns; minChars and maxChars are stored on each constant but
     * are not read in this class.
     */
    public enum Question {
        Height("_cm_height", 0, 0),             // 资料高度
        BodyType("_cm_body_type", 0, 0),        // 体型
        Ethnicity("_cm_ethnicity", 0, 60),      // 族裔
        Religion("_cm_religion", 0, 0),         // 宗教
        Education("_cm_education", 0, 0),       // 教育情况
        AboutMe("_cm_introduce", 1, 2000);      // 自我介绍

        final String type;
        final int minChars;
        final int maxChars;

        Question(String type, int minChars, int maxChars) {
            this.type = type;
            this.minChars = minChars;
            this.maxChars = maxChars;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public QuestionManager(Context context, FragmentManager fragmentManager, ProfileBean profileBean) {
        mContext = context;
        this.fragmentManager = fragmentManager;
        mProfileBean = profileBean;
    }

    /**
     * 根据缓存的问题回答时间来判断是否可以发送提问
     *
     * @return true:可以发送提问
     */
    public static boolean canAskQuestion() {
        // The cache is opened per user id, so each user has a separate last-ask time; this assumes
        // a cached user exists.
        String userId = "" + XApp.getInstance().getCachedUser().getId();
        ACache mACache = ACache.get(XApp.getInstance(), userId);
        String lastTime = mACache.getAsString(CACHE_KEY_QUESTION_ASK_TIME);
        // A missing or empty value becomes 0, so the first call for a user always passes the
        // check; a non-numeric stored value would make parseLong throw.
        Long lastTimeLong = Long.parseLong(TextUtils.isEmpty(lastTime)? "0" : lastTime);
        long currentTime = System.currentTimeMillis();
        // The comparison is strictly greater, so exactly 7,200,000 ms after the last ask still
        // returns false. Passing also stores the current time, so a second call right after
        // returns false.
        if (currentTime - lastTimeLong > QUESTION_ASK_SPACE) {
            // 保存时间
            mACache.put(CACHE_KEY_QUESTION_ASK_TIME, currentTime + "");
            return true;
        }
        return false;
    }
    
    public void increaseAskTimes() {
        // ACache is opened with the context alone, not with the user id used in canAskQuestion, so
        // this count is stored apart from the last-ask time.
        ACache mAcache = ACache.get(mContext);
        String askTimes = mAcache.getAsString(CACHE_KEY_QUESTION_ASK_TIMES);
        // An empty value counts as 0; for example, a stored "4" is written back as "5".
        int askTimesInt = Integer.parseInt(TextUtils.isEmpty(askTimes)? "0" : askTimes);
        mAcache.put(CACHE_KEY_QUESTION_ASK_TIMES, (askTimesInt + 1) + "");
    }

    /**
     * 显示问题弹窗
     */
    public void showQuestion() {
        // A null profile shows nothing and leaves the ask count unchanged.
        if (mProfileBean == null) return;
        // Fields are checked in enum order, and only those that TextUtils.isEmpty reports as null
        // or empty become candidates.
        List<Question> list = new ArrayList<>();
        if (TextUtils.isEmpty(mProfileBean.getHeight())) {
            list.add(Question.Height);
        }
        if (TextUtils.isEmpty(mProfileBean.getBodyType())) {
            list.add(Question.BodyType);
        }
        if (TextUtils.isEmpty(mProfileBean.getEthnicity())) {
            list.add(Question.Ethnicity);
        }
        if (TextUtils.isEmpty(mProfileBean.getReligion())) {
            list.add(Question.Religion);
        }
        if (TextUtils.isEmpty(mProfileBean.getEducation())) {
            list.add(Question.Education);
        }
        if (TextUtils.isEmpty(mProfileBean.getIntroduce())) {
            list.add(Question.AboutMe);
        }
        if (list.isEmpty()) return;
        // Math.random() is in [0,1), so the index stays in range: with 3 blank fields, 0.7 × 3 =
        // 2.1, which truncates to index 2.
        Question question = list.get((int) (Math.random() * list.size()));
        if (((Activity) mContext).isFinishing()) return;
        showDialog(question);
        // This runs only when the activity was not finishing.
        increaseAskTimes();
    }

    /**
     * Each choice question gets its preset picker from XPickerM; AboutMe matches no branch, so
     * QuestionDialog.newInstance receives a null picker for it.
     */
    public void showDialog(Question question) {
        XPicker xPicker = null;
        XPickerM pickerM = XPickerM.getInstance();
        if (Question.Height == question) {
            xPicker = pickerM.getHeight();
        } else if (Question.BodyType == question) {
            xPicker = pickerM.getBodyType();
        } else if (Question.Ethnicity == question) {
            xPicker = pickerM.getEthnicity();
        } else if (Question.Religion == question) {
            xPicker = pickerM.getReligion();
        } else if (Question.Education == question) {
            xPicker = pickerM.getEducation();
        }

        QuestionDialog questionDialog = QuestionDialog.newInstance(xPicker, question);
        // Checked here as well because showDialog is public and can be called directly, not only
        // through showQuestion.
        if (((Activity) mContext).isFinishing()) return;
        questionDialog.show(fragmentManager, "QuestionDialog");
    }
}
