/*
 * Shared helpers for profile screens: they build display strings for age, gender and location,
 * format birthdays, load avatar and blurred photos, and edit profile fields. modifyField shows a
 * picker and passes the picked value to httpUpdateProfiles. That method sends the change and, on
 * success, writes each field into the cached user and the given bean, then posts
 * ProfilesUpdateEvent.
 */
package x.dating.basic.utils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.model.UserBean;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.trans.BlurTransformation;
import x.dating.lib.utils.DateUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.TimeUtils;
import x.dating.lib.utils.XToast;

public class BasicUtils {
	/**
	 * 返回个人档案基本信息
	 *
	 * @param bean
	 * @return
	 */
	public static String makeBasicInfo(ProfileBean bean) {
		// Joins age, short gender label and region with " | ". Age 25 gives "25 | <gender> |
		// <region>", and an empty age drops its part.
		if (bean == null) {
			return "";
		}
		String st = "";
		String age = makeAge(bean);
		if (TextUtils.isEmpty(age)) {
			st = XPickerM.getInstance()
				.getGenderShort().getData(bean.getGender());
		} else {
			st = age + " | " + XPickerM.getInstance()
				.getGenderShort().getData(bean.getGender());
		}
		st += " | " + makeRegion(bean);

		return st;
	}

	/**
	 * 根据生日和当前时间计算年龄
	 *
	 * @param bean
	 * @return
	 */
	public static String makeAge(ProfileBean bean) {
		// 当前时间转换为yyyy-MM-dd格式的日期
		String endTime = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
		String name = "";// 年
		// Prefers the birthday, taking the first element of getTimeDiff between it and today's
		// yyyy-MM-dd date. Only when there is no birthday does it fall back to the stored age
		// number.
		name += TextUtils.isEmpty(bean.getBirthday()) ?
			bean.getAge() + "" :
			DateUtils.getTimeDiff(bean.getBirthday(), endTime)[0];
		return name;
	}

	/**
	 * 根据生日和当前时间计算年龄
	 *
	 * @param bean
	 * @return
	 */
	public static String makeAge(CUserBean bean) {
		// 当前时间转换为yyyy-MM-dd格式的日期
		String endTime = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
		String name = "";// 年
		name += TextUtils.isEmpty(bean.getBirthday()) ?
			bean.getAge() + "" :
			DateUtils.getTimeDiff(bean.getBirthday(), endTime)[0];
		return name;
	}

	/**
	 * makeRegion
	 *
	 * @param bean
	 * @return
	 */
	public static String makeRegion(ProfileBean bean) {
		String city = bean.getCityName();
		String state = bean.getStateName();
		String country = bean.getCountryName();

		boolean hasCity = !TextUtils.isEmpty(city);
		boolean hasState = !TextUtils.isEmpty(state);
		boolean hasCountry = !TextUtils.isEmpty(country);

		String ST = "";
		CUserBean user = XApp.getInstance().getCachedUser();
		// Compares geo ids with the cached user, so the shown region drops the parts the viewer
		// shares. Same country and state gives the city alone, or the state when there is no city.
		// Same country only gives "city, state", and another country gives "city, state, country",
		// with each empty part skipped.
		if (user.getCountryGeoNameId() == bean.getCountryGeoNameId()) {
			if (user.getStateGeoNameId() == bean.getStateGeoNameId()) {
				if (hasCity) {
					ST += city;
				} else {
					ST = state;
				}
			} else {
				if (hasCity) {
					ST += city;
				}
				if (hasState) {
					// The comma is added only when something precedes it, so a missing city yields
					// just the state.
					ST += !TextUtils.isEmpty(ST) ? ", " + state : state;
				}
			}
		} else {
			if (hasCity) {
				ST += city;
			}
			if (hasState) {
				ST += !TextUtils.isEmpty(ST) ? ", " + state : state;
			}
			if (hasCountry) {
				ST += !TextUtils.isEmpty(ST) ? ", " + country : country;
			}
		}
		return ST;
	}

	/**
	 * 将yyyy-MM-dd格式的生日转换为"月份 日, 年"格式
	 *
	 * @param birthday String
	 * @return String
	 */
	public static String getBirthdayFormat(String birthday) {
		if (!TextUtils.isEmpty(birthday) && birthday.indexOf("-") != -1) {
			String[] s = birthday.split("-");
			// "1990-03-15" looks up MONTHS_ARRAY[2] and appends " 15, 1990". The input needs three
			// dash-separated parts with a numeric month.
			return TimeUtils.MONTHS_ARRAY[Integer.parseInt(s[1]) - 1] + " " + s[2] + ", " + s[0];
		}
		return "";
	}

	/**
	 * modify field
	 *
	 * @param mFm
	 * @param picker
	 * @param type
	 * @param isIndex
	 * @param tvField
	 * @param field
	 * @param userBean
	 */
	public static void modifyField(
		FragmentManager mFm,
		final XPicker picker,
		int type,
		final boolean isIndex,
		final TextView tvField,
		final String field,
		final UserBean userBean
	) {
		picker.showPicker(mFm, type, isIndex, new OnDataPickedListener() {
			@Override
			public void onDataPicked(
				Set<Map.Entry<String, String>> col, String id, String name, int idx
			) {
				// The same choice sets both the stored selection and the sent value: with isIndex
				// the server gets the list position as text, such as "2", and otherwise the entry
				// id.
				if (isIndex) {
					picker.selected = idx + "";
				} else {
					picker.selected = id;
				}
				tvField.setText(name);
				httpUpdateProfiles(field, isIndex ? idx + "" : id, userBean);
			}

			@Override
			public void back() {
			}

			@Override
			public void clear() {
			}
		});
	}

	/**
	 * modify field
	 *
	 * @param mFm
	 * @param picker
	 * @param type
	 * @param tvField
	 * @param field
	 * @param userBean
	 */
	public static void modifyField(
		FragmentManager mFm,
		XPicker picker,
		int type,
		final TextView tvField,
		final String field,
		CUserBean userBean
	) {
		// The CUserBean goes in as the UserBean, so on success the field is also updated on that
		// object.
		modifyField(mFm, picker, type, false, tvField, field, userBean);
	}

	/**
	 * 更新个人资料
	 *
	 * @param httpParams 要更新的字段
	 * @param userBean   userBean
	 */
	public static void httpUpdateProfiles(final Map<String, Object> httpParams,
		final UserBean userBean) {
		XClient.updateProfiles(httpParams).enqueue(new XCallBack<XResp>() {
			@Override
			public void onSuccess(Call<XResp> call, XResp resp) {
				// Each sent field is written as text into the app's cached user, and into the bean
				// when it is a CUserBean, before the event is posted so listeners read new values.
				for (Map.Entry<String, Object> it : httpParams.entrySet()) {
					XApp.getInstance().cacheUser(it.getKey(), it.getValue().toString());
					if (userBean != null && userBean instanceof CUserBean) {
						((CUserBean) userBean).update(it.getKey(), it.getValue().toString());
					}
				}
				XEventBus.getInstance().post(new ProfilesUpdateEvent());
			}

			@Override
			public void onError(XResp resp) {
				// Shows the server message as a toast for every error code other than 20000.
				if (20000L != resp.getCode()) {
					XToast.textToast(resp.getMessage());
				}
			}
		});
	}

	/**
	 * 更新个人资料
	 *
	 * @param field    字段名
	 * @param value    字段值
	 * @param userBean userBean
	 */
	public static void httpUpdateProfiles(String field, String value, UserBean userBean) {
		Map<String, Object> params = new HashMap<>();
		params.put(field, value);
		httpUpdateProfiles(params, userBean);
	}

	/**
	 * updateAvatar
	 *
	 * @param sdvCurrent
	 */
	public static void updateAvatar(SimpleDraweeView sdvCurrent) {
		CUserBean bean = XApp.getInstance().getCachedUser();
		if (bean != null) {
			// The gender placeholder is set first so it shows while the 100 by 100 avatar loads.
			// Without a cached user the view is left as it was.
			PhotoLoaderUtils.setPlaceholder(sdvCurrent, bean.getGender());
			PhotoLoaderUtils.setAvatar(sdvCurrent, bean.getMainPhoto(), 100, 100);
		}
	}

	/**
	 * makeBlurPicture
	 *
	 * @param sdvPhoto
	 * @param width
	 * @param photoUrl
	 * @param blur
	 * @param round
	 */
	public static void makeBlurPicture(SimpleDraweeView sdvPhoto, int width, String photoUrl,
		int blur, int round) {
		sdvPhoto.setScaleType(ImageView.ScaleType.FIT_XY);

		RequestOptions requestOptions = new RequestOptions();
		// Loads a width-by-width square, and CenterCrop runs before the rounded blur in the chain.
		// An empty URL loads nothing.
		requestOptions.override(width, width);
		requestOptions.centerCrop();

		BlurTransformation transformation = new BlurTransformation(blur);
		transformation.setRoundPx(round);

		if (!TextUtils.isEmpty(photoUrl)) {
			Glide.with(XApp.getInstance()).load(photoUrl)
				.apply(requestOptions)
				.apply(RequestOptions.bitmapTransform(
					new MultiTransformation<>(new CenterCrop(), transformation)))
				.into(sdvPhoto);
		}
	}
}
