/*
 * Loads a map of numeric-string keys to display labels from an asset data file, turns stored
 * selections into labels, and opens a picker dialog over the same data. A selection is either one
 * exact key or an integer bitmask whose set bits match the cache keys; comma lists are summed into
 * such a mask first. init must run before any lookup, because it fills both the data path and the
 * cache. Parceling carries no state, so an unparceled instance needs init again.
 */
package x.dating.lib.selector;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import x.dating.lib.R;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.PreManager;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.selector.annotation.BindByName;
import x.dating.lib.selector.dialog.XPickerDialog;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.utils.PickerUtils;
import x.dating.lib.utils.FileUtil;
import x.dating.lib.utils.XVUtils;

public class XPicker implements Serializable, Parcelable {

    @XResource(name = "item_selector_dialog")
    public int layoutRes; // 支持不同的布局风格

    /**
     * Keys must parse as numbers for the bitmask paths, and map order sets the order of joined
     * labels. init loads this only while it is empty, so a caller or subclass can prefill it.
     */
    protected LinkedHashMap<String, String> mCacheDataMap = new LinkedHashMap<>();

    protected Context mContext;

    /**
     * Default selection for getData() and showPicker; it may hold one key, a summed mask, or a
     * comma list of keys.
     */
    public String selected = "";

    public String excluded = "";

    public String defaultKey; // 选中

    private String dataPath = "";

    private boolean isMultiLanguage;

    /**
     * Computed once at construction, for example 1800 px screen height gives 1200.
     */
    public int dialogHeight = XVUtils.getScreenHeight() * 2 / 3;

    public boolean isFixedHeight = false;

    public Map<String, String> mutexKeysMap; // 特殊组合互斥校验使用

    public LinkedHashMap<String, String> getmCacheDataMap() {
        return mCacheDataMap;
    }

    /**
     * The parameter is a boxed Boolean so the reflective lookup with Boolean.class in injectObject
     * finds this method; passing null throws NullPointerException on unboxing.
     */
    public void setDataPath(String dataPath, Boolean isMultiLanguage) {
        this.dataPath = dataPath;
        this.isMultiLanguage = isMultiLanguage;
    }

    /**
     * 组件使用必须首先调用
     *
     * @param context Context
     */
    public void init(Context context) {
        // The application instance is used as context, so the Context argument is not kept.
        mContext = XApp.getInstance();
        RInject.getInstance().inject(this);
        // Runs before the empty-path check, so a non-empty annotation path replaces any path set
        // earlier through setDataPath and also wins over getDataPath.
        injectObject(this); // 自动完成布局匹配

        if (TextUtils.isEmpty(dataPath)) {
            dataPath = getDataPath();
        }

        // Repeated init calls reuse a filled cache instead of reading the file again.
        if (mCacheDataMap.size() <= 0) {
            mCacheDataMap = PickerUtils.getInstance().getData(mContext, dataPath, isMultiLanguage);
        }
    }

    /**
     * Applies the BindByName annotation of the runtime class; any reflection or file failure is
     * printed and dataPath stays as it was.
     */
    private void injectObject(Object entity) {
        Class clazz = entity.getClass();
        BindByName bind = (BindByName) clazz.getAnnotation(BindByName.class);
        if (null != bind) {
            try {
                Method setData = clazz.getMethod("setDataPath", String.class, Boolean.class);
                String path = bind.dataPath();
                if (!TextUtils.isEmpty(path)) {
                    if (!FileUtil.isAssetFileExists(path)) {
                        // A path that is not an asset as written gets the layout prefix from
                        // PreManager.
                        path = PreManager.getInstance().getLayoutPre() + path;
                    }
                    String language = XApp.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase();
                    String lanPath = language + File.separator + path;
                    // Prefers a copy under the first locale's language folder, for example
                    // language "de" and path "data/a.json" become "de/data/a.json" when that asset
                    // exists.
                    path = FileUtil.isAssetFileExists(path, language) ? lanPath : path;

                    setData.invoke(entity, path, bind.isMultiLanguage());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An exact key match wins; otherwise every non-blank cache key is read as a bit flag and its
     * label is appended when it shares a bit with the value. For map {1:A, 2:B, 4:C} and value 5,
     * key "5" is absent, keys 1 and 4 match, giving "A, C, " and then "A, C". Any non-numeric key
     * throws NumberFormatException, and with no match the default comes back.
     */
    protected String getMustacheData(Integer object, String regex, String defVal) {
        String val = String.valueOf(object); // 实际的十进制数
        String key = "";
        String result = "";
        key = key + val;
        //优先取一条数据
        if (mCacheDataMap.containsKey(key)) {
            return mCacheDataMap.get(key); // 直接取一个数据
        } else {
            // 遍历取二进制数对应的数据
            for (String item : mCacheDataMap.keySet()) {
                if (!TextUtils.isEmpty(item.trim())) {
                    int tmp = (int) Double.parseDouble(item);
                    if (isContains(object, tmp)) {
                        result = result + mCacheDataMap.get(item) + regex + " ";
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(result)) {
            // 去掉最后一个, 空格
            if (result.endsWith(regex + " ")) {
                // Cuts two characters; every caller here passes "," so this removes exactly the
                // trailing ", ".
                defVal = result.substring(0, result.length() - 2);
            } else {
                defVal = result;
            }
        }

        return defVal;
    }

    public Map<String, String> getCacheDataMap() {
        return mCacheDataMap;
    }

    public List<Map.Entry<String, String>> getCacheDataList() {
        // Reads the list through PickerUtils with the same path and language flag rather than
        // copying the cached map.
        return PickerUtils.getInstance().getDataList(mContext, dataPath, isMultiLanguage);
    }

    /**
     * For keys "6" and map {1,2,4}: "6" is not a key, so it expands to "2,4" and entries 2 and 4
     * are returned in map order. If "6" were itself a key, both expansion calls return it
     * unchanged and only that entry is returned.
     */
    public Set<Map.Entry<String, String>> getDataSetByKeys(String keys) {
        if (TextUtils.isEmpty(keys)) {
            return new HashSet<>();
        }

        Set<Map.Entry<String, String>> set = new LinkedHashSet<>();

        if (!keys.contains(",")) {
            keys = getKeysByTotal(keys, 0);
        }

        List<String> list = Arrays.asList(keys.split(","));

        if (list.size() == 1) {
            list = Arrays.asList(getKeysByTotal(keys, 1).split(","));
        }

        for (Map.Entry<String, String> entry : mCacheDataMap.entrySet()) {
            if (list.contains(entry.getKey())) {
                set.add(entry);
            }
        }

        return set;
    }

    public String getData() {
        return getData(selected);
    }

    public String getData(int mode) {
        return getData(selected, mode);
    }

    public String getData(int mode, String defVal) {
        return getData(selected, mode, defVal);
    }

    /**
     * A comma list is summed, then looked up as one exact key (mode 2), so "2,4" finds the label
     * stored under "6" or the default string.
     */
    public String getData(String keys) {
        String defVal = XVUtils.getString(R.string.mustache_data_default_value);
        if (TextUtils.isEmpty(keys)) {
            return defVal;
        }

        if (keys.contains(",")) {
            keys = getKeySum(keys);
            return getData(keys, 2);
        } else {
            return getData(keys, 2);
        }
    }

    public String getData(String keys, int mode) {
        String defVal = XVUtils.getString(R.string.mustache_data_default_value);
        if (TextUtils.isEmpty(keys)) {
            return defVal;
        }

        if (keys.contains(",")) {
            keys = getKeySum(keys);
            return getData(keys, mode, defVal);
        } else {
            return getData(keys, mode, defVal);
        }
    }

    public String getData(String keys, int mode, String defVal) {
        // The literal text "null" counts as no selection.
        if (TextUtils.isEmpty(keys) || "null".equals(keys)) {
            return defVal;
        }

        if (keys.contains(",")) {
            keys = getKeySum(keys);
        }

        // Mode 1 joins labels of all matching bits, mode 2 needs an exact key, and any other mode
        // gives the default.
        if (mode == 1) {
            int key = (int) Double.parseDouble(keys);
            return getData(Integer.valueOf(key), ",", defVal);
        } else if (mode == 2) {
            if (mCacheDataMap.containsKey(keys)) {
                return mCacheDataMap.get(keys);
            }
        }

        return defVal;
    }

    public String getData(String keys, String defVal) {
        if (TextUtils.isEmpty(keys)) {
            return defVal;
        }

        if (keys.contains(",")) {
            keys = getKeySum(keys);
            return getData(keys, 2, defVal);
        } else {
            return getData(keys, 2, defVal);
        }
    }

    /**
     * Blank and "null" parts are skipped and decimals truncated, so "1,2.0,null" gives "3";
     * repeated keys add twice, so "2,2" gives "4".
     */
    public String getKeySum(String keys) {
        String[] keyArray = keys.split(",");
        int key = 0;
        for (String k : keyArray) {
            if (k != null && !TextUtils.isEmpty(k) && !"null".equals(k)) {
                key = key + (int) Double.parseDouble(k);
            }
        }
        return key + "";
    }

    public String getData(Integer keys, int mode, String defVal) {
        if (mode == 1) {
            return getData(keys, ",", defVal); // 拼接模式最后以逗号分割
        } else if (mode == 2) {
            if (mCacheDataMap.containsKey(keys + "")) {
                return mCacheDataMap.get(keys + "");
            }
        }
        return defVal;
    }

    public String getData(Integer keys, String defVal) {
        // Exact-key lookup, which also covers a single selected key.
        return getData(keys, 2, defVal); // 完整模式取键值，兼容单选模式
    }

    /**
     * 二进制文本拼接
     *
     * @return String
     */
    public String getData(Integer keys, String regex, String defVal) {
        return getMustacheData(keys, regex, defVal);
    }

    /**
     * 二进制文本拼接
     *
     * @return String
     */
    public String getKeysByTotal(String keys, int mode) {
        String result = "";
        if (mCacheDataMap.containsKey(keys) || keys.contains(",")) {
            return keys;
        }

        if (TextUtils.isEmpty(keys)) {
            return result;
        }
        int key = (int) Double.parseDouble(keys); // 二进制值
        if (mode == 0 || mode == 1) {
            for (String item : mCacheDataMap.keySet()) {
                if (TextUtils.isEmpty(item.trim())) {
                    continue;
                }
                int tmp = (int) Double.parseDouble(item);
                if (isContains(key, tmp)) {
                    result = result + tmp + ",";
                }
            }
        }
        if (!TextUtils.isEmpty(result)) {
            // 去掉最后一个,
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * The entry comes from a temporary one-item HashMap, so setValue on it does not change the
     * cache.
     */
    public Map.Entry<String, String> getDataEntryByKey(String key) {
        if (mCacheDataMap.containsKey(key)) {
            Map.Entry<String, String> entry;
            Map<String, String> map = new HashMap<>();
            map.put(key, mCacheDataMap.get(key));
            entry = map.entrySet().iterator().next();
            return entry;
        } else {
            return null;
        }
    }

    /**
     * 第一个被选中项的index
     */
    public int getFirstSelectedIndex(String key, int mode) {
        if (TextUtils.isEmpty(key)) {
            return -1; // 不返回、显示无法勾选
        }

        // Comma lists are summed first, so "2,4" is compared as "6".
        String keys = getTotalKeys(key) + "";

        int index = 0;
        List<Map.Entry<String, String>> list = getCacheDataList();

        for (Map.Entry<String, String> entry : list) {
            // Entries labelled exactly "No preference" never match, but index still counts them so
            // it stays aligned with the list position.
            if (!entry.getValue().equals("No preference")) {
                if (mode == 2) {
                    // Mode 2 needs the summed string to equal the key text; other modes return the
                    // first entry sharing a bit, for example mask 6 over keys [1,2,4] gives index
                    // 1.
                    if (keys.equals(entry.getKey())) {
                        return index;
                    }
                } else {
                    if (isContains((int) Double.parseDouble(keys), (int) Double.parseDouble(entry.getKey()))) {
                        return index;
                    }
                }
            }

            index++;
        }

        return -1; // 不返回、显示无法勾选
    }

    /**
     * Every comma part must parse as a number; blank or "null" parts throw NumberFormatException.
     */
    private int getTotalKeys(String keys) {
        int key = 0; // 二进制值
        if (!TextUtils.isEmpty(keys)) {
            if (keys.contains(",")) {
                String[] mKeysList = keys.split(",");
                for (int i = 0; i < mKeysList.length; i++) {
                    key += (int) Double.parseDouble(mKeysList[i]);
                }
            } else {
                key = (int) Double.parseDouble(keys);
            }
        }
        return key;
    }

    public void showPicker(FragmentManager fragmentManager, String title, boolean isCancelable, boolean isSelectMulti, OnDataPickedListener onDataPickedListener, int maxCount,
                           boolean isEdit, boolean isSearch, boolean isMultiLanguage, List<String> retList) {
        // The dialog starts from the current selected value; its isMultiLanguage argument is
        // separate from the field of the same name.
        XPickerDialog dialog = XPickerDialog.getInstance(this, title, isSelectMulti, selected, isEdit, isSearch, isMultiLanguage, retList);
        dialog.isCancelable = isCancelable;
        // An empty or null mutex map leaves the dialog's own value in place.
        if (mutexKeysMap != null && mutexKeysMap.size() > 0) {
            dialog.mutexKeysMap = mutexKeysMap;
        }

        dialog.mOnMustacheDataPickedListener = onDataPickedListener;

        // With maxCount of zero or less no limit is set and no limit tip is shown.
        if (maxCount > 0) {
            dialog.setTitle2Content(XVUtils.getString(R.string.tips_select_limit_max, maxCount + ""));
            dialog.setSelectMaximum(maxCount);
        }

        // The fragment tag is fixed, so every picker shown through here uses the same tag.
        dialog.show(fragmentManager, "MustacheDataPickDialog");
    }

    public void showPicker(FragmentManager fragmentManager, String title, boolean isCancelable, boolean isSelectMulti, OnDataPickedListener onDataPickedListener) {
        // Defaults: no selection limit, no editing, no search, no multi-language flag, and no
        // return list.
        showPicker(fragmentManager, title, isCancelable, isSelectMulti, onDataPickedListener, 0, false, false, false, null);
    }

    public void showPicker(FragmentManager fragmentManager, int titleStrId, boolean isSelectMulti, OnDataPickedListener onDataPickedListener) {
        showPicker(fragmentManager, XVUtils.getString(titleStrId), true, isSelectMulti, onDataPickedListener);
    }

    public void showPicker(FragmentManager fragmentManager, int titleStrId, boolean isCancelable, boolean isSelectMulti, OnDataPickedListener onDataPickedListener) {
        showPicker(fragmentManager, XVUtils.getString(titleStrId), isCancelable, isSelectMulti, onDataPickedListener);
    }

    public XPicker setSelected(String selected) {
        this.selected = selected;

        return this;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * True when the two values share any set bit, for example 6 & 2 = 2 gives true and 6 & 1 = 0
     * gives false; a key of 0 never matches.
     */
    public static boolean isContains(int key, int compareTarget) {
        return (key & compareTarget) > 0;
    }

    /**
     * Subclasses return their data file path here; it is used only when no path was set before
     * init and the annotation gave none.
     */
    protected String getDataPath() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<XPicker> CREATOR = new Creator<XPicker>() {
        public XPicker createFromParcel(Parcel in) {
            // Nothing is read back, so the new instance has an empty cache and default fields
            // until init runs.
            return new XPicker();
        }

        public XPicker[] newArray(int size) {
            return new XPicker[size];
        }
    };
}
