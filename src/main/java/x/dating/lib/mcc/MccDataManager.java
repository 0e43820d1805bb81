/*
 * Lazily built singleton holding the country calling-code list read from two JSON assets. Entries
 * from the top file come first in file order with tag "#", followed by the main file sorted by
 * English name, each tagged by its name's first letter. While parsing it also records the entry
 * matching the device country, limited to four accepted countries and falling back to "us". Once
 * filled, the list is cached and the same instance is returned; getLocale and getByAreaCode load
 * it on demand.
 */
package x.dating.lib.mcc;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import x.dating.lib.app.XApp;
import x.dating.lib.utils.XVUtils;

/**
 * <p>
 * 国家码 2 字母数据管理类
 * </p>
 */

public class MccDataManager {

    private List<MCCBean> dataList = new ArrayList<>();

    private static volatile MccDataManager mInstance;

    private static final String DATA_FILE_JSON = "_sag_mcc.json";
    private static final String TOP_DATA_FILE_JSON = "_sag_mcc_top.json";
    private static final String FLAG_RES_PRE = "flag_";

    private MccDataManager() {
    }

    private MCCBean localeMCCBean;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static MccDataManager getInstance() {
        if (mInstance == null) {
            synchronized (MccDataManager.class) {
                if (mInstance == null) {
                    mInstance = new MccDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 先读取JSON文件并解析,再排序并处理出来
     *
     * @return MccDataList
     */
    public List<MCCBean> getDataList() {
        // Returns the cached list once it holds anything; if both files yielded nothing, the next
        // call tries loading again.
        if (dataList.iterator().hasNext()) {
            return dataList;
        }
        List<MCCBean> topList = loadData(TOP_DATA_FILE_JSON);
        List<MCCBean> dataFileList = loadData(DATA_FILE_JSON);
        // Case-sensitive String.compareTo on the English name; the top list keeps its file order.
        Collections.sort(dataFileList, new Comparator<MCCBean>() {
            @Override
            public int compare(MCCBean o1, MCCBean o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        // Top entries are added first so they lead the list and getByAreaCode finds them before
        // main-file duplicates.
        if (topList != null && !topList.isEmpty()) {
            dataList.addAll(topList);
        }
        if (dataFileList != null && !dataFileList.isEmpty()) {
            dataList.addAll(dataFileList);
        }
        return dataList;
    }

    /**
     * 加载国家数据列表
     *
     * @return 国家数据列表
     */
    private List<MCCBean> loadData(String filePath) {
        List<MCCBean> mMccList = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader((XApp.getInstance().getResources().getAssets().open(filePath))));
            StringBuilder stringBuilder = new StringBuilder();
            String temp;
            while ((temp = br.readLine()) != null) {
                stringBuilder.append(temp);
            }
            br.close();
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            String localeCountry = XApp.getInstance().getResources().getConfiguration().locale.getCountry();
            // 国家码为大写，列表为小写
            if (!acceptLocalList.contains(localeCountry.toLowerCase())) {
                localeCountry = "us";
            }
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String areaStr = jsonObject.getString("locale");
                int flag = 0;
                if (!TextUtils.isEmpty(areaStr)) {
                    // Looks up a drawable named "flag_" plus the lowercased locale, e.g. "GB"
                    // gives "flag_gb"; an empty locale leaves flag at 0.
                    flag = XVUtils.getResId(FLAG_RES_PRE + areaStr.toLowerCase(), "drawable");
                }
                String areaName = jsonObject.getString("en");
                MCCBean mccBean = new MCCBean(jsonObject.getString("code"), areaName, areaStr, flag);
                // The top file is parsed first, so a match in the main file overwrites one found
                // in the top file.
                if (localeCountry.equalsIgnoreCase(areaStr)) {
                    localeMCCBean = mccBean;
                }
                if (filePath.equals(TOP_DATA_FILE_JSON)) {
                    mccBean.setTag("#");
                } else {
                    // An empty "en" value throws here, and the catch below ends parsing with the
                    // entries read so far.
                    mccBean.setTag(areaName.substring(0, 1));
                }
                mMccList.add(mccBean);
            }
        } catch (Exception e) {
            // Any read or parse error is printed and the partially filled list is still returned,
            // never null.
            e.printStackTrace();
        }
        return mMccList;
    }

    public MCCBean getLocale() {
        if (dataList.isEmpty()) {
            getDataList();
        }
        return localeMCCBean;
    }

    public MCCBean getByAreaCode(String areaCode) {
        if (dataList.isEmpty()) {
            getDataList();
        }
        for (final MCCBean bean : dataList) {
            // Case-insensitive, first match in list order wins; a null areaCode matches nothing
            // and yields null.
            if (bean.getCode().equalsIgnoreCase(areaCode)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Lowercase ISO country codes, compared against the lowercased device country in loadData.
     */
    private List<String> acceptLocalList = new ArrayList<String>() {
        {
            add("us");
            add("gb");
            add("ca");
            add("au");
        }


    };
}
