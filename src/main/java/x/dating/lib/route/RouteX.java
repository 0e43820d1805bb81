/*
 * Resolves a page identifier into an Activity intent, a Fragment or a plain class, and then opens
 * it. The page is looked up through RedirectM and the plugin mapping classes, parsed with Gson
 * into an XPage whose type picks the branch, and turned into a class name using any template from
 * Template. One shared instance holds the state of the current chain. Callers run make(), then
 * build(), then any of flags(), with() or withOptionsCompat(), then a navigation() overload. Each
 * navigation() overload that takes an action ends with release(), so the next chain starts at type
 * "none".
 */
package x.dating.lib.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import x.dating.lib.app.XFragment;
import x.dating.route.IRoute;
import x.dating.route.XPage;

public class RouteX {

    /**
     * Mapping strings write double quotes as '%'; getPage swaps them back with this before parsing
     * the JSON.
     */
    public static final String JSON_SEP = "\"";

    private static volatile RouteX mInstance = null;
    private static final String TAG = "RouteX";

    /**
     * mPage and mClazz are not cleared by release(). They carry into the next chain
     * until something overwrites them. mContext is cleared by release().
     */
    private Context mContext;
    private FragmentManager mFragmentManager;

    private Intent mIntent;
    private Fragment mFragment;
    /**
     * Fragment found under the prePage tag; show/hide navigation hides it before showing the new
     * page.
     */
    private Fragment mFragmentPre;
    private ActivityOptionsCompat mOptionsCompat ;

    private String mPage = "";
    /**
     * Holds "activity", "fragment", "class" or "none", copied from the parsed XPage; flags(),
     * with() and every navigation() overload branch on it.
     */
    private String mPageType = "none";
    private String mClazz = "";

    /**
     * True when build(page, prePage) found the page already in the FragmentManager. with() then
     * calls invalidate() instead of setArguments(), and show/hide navigation skips add().
     */
    private boolean isPageAdded=false;

    private RouteX() {

    }

    /**
     * Creates the single instance on first use; the volatile field and the second null check
     * inside the lock keep two threads from both constructing it.
     */
    public static RouteX getInstance() {
        if (mInstance == null) {
            synchronized (RouteX.class) {
                if (mInstance == null) {
                    mInstance = new RouteX();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must come before build(page, prePage), which returns without doing anything when no manager
     * is set.
     */
    public RouteX make(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    /**
     * Must come before building an activity page, because build() passes this context to
     * Intent.setClassName; release() clears it, so set it again for each chain.
     */
    public RouteX make(Context context) {
        mContext = context;
        return this;
    }

    /**
     * 先在FragmentManager中按tag查找已添加的Fragment，找不到再新建
     * @param page 页面标识
     * @param prePage 需要隐藏的前一个页面标识
     */
    public RouteX build(String page, String prePage) {
        if (mFragmentManager == null) {
            return this;
        }
        mPage = page;
        if (!TextUtils.isEmpty(page)) {
            mFragment = mFragmentManager.findFragmentByTag(page);
        }
        // The tag lookup comes first. An existing fragment is reused: its type is set to
        // "fragment" without reading the page map. Otherwise the page is resolved and a new
        // instance is created.
        if (mFragment == null) {
            isPageAdded = false;
            build(page, false);
        } else {
            mPageType = "fragment";
            isPageAdded = true;
        }
        // prePage is found only by tag, so a page never added under that tag leaves mFragmentPre
        // as it was.
        if (!TextUtils.isEmpty(prePage)) {
            mFragmentPre = mFragmentManager.findFragmentByTag(prePage);
        }
        return this;
    }

    public RouteX build(String page){
        return build(page,false);
    }

    /**
     * Resolves the class name, which also sets mPage and mPageType, and prepares the object for
     * that type. That object is an Intent naming the class, a new Fragment built by reflection
     * through its no-argument constructor, or the stored class name. An unknown page only logs an
     * error and leaves the earlier state alone.
     */
    public RouteX build(String page, boolean isRawClass) {
        String clazzName = getClazzName(page, isRawClass);
        if (TextUtils.isEmpty(clazzName)) {
            Log.e(TAG, "Page:" + page + " is null");
            return this;
        }
        if (mPageType.equals("activity")) {
            mIntent = new Intent();
            mIntent.setClassName(mContext, clazzName);
        } else if (mPageType.equals("fragment")) {
            // A class that is missing or fails to construct is printed, and mFragment keeps its
            // previous value.
            try {
                Class<?> fc = Class.forName(clazzName);
                if (null != fc) {
                    mFragment = (Fragment) fc.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mPageType.equals("class")) {
            mClazz = clazzName;
        }
        return this;
    }

    /**
     * 根据Page及其模板获取类名
     * @param page
     * @return String clazzName
     */
    private String getClazzName(String page, boolean isRawClass) {
        XPage pageBean = getPage(page);
        if(pageBean == null){
            return "";
        }else {
            mPage = page;
            mPageType = pageBean.type;
            // Raw mode ignores any template and gives packageName.simpleName.
            if(!isRawClass){
                // The template is looked up by the page id as passed in, while getPage applies any
                // redirect inside; a redirected page therefore uses the template of the original
                // id.
                String template = Template.getInstance().getTemplate(page);
                return getClazzByTemplate(pageBean.packageName, pageBean.simpleName, template);
            }else {
                return getClazzByTemplate(pageBean.packageName, pageBean.simpleName, "");
            }

        }


    }

    /**
     * 根据page获得对应的XPage
     * @param page 页面标识
     * @return 页面结构（XPage）
     */
    public XPage getPage(String page){
        String pageStr = getPageStr(page);
        if (!TextUtils.isEmpty(pageStr)){
            // Example: a stored string {%type%:%fragment%} becomes {"type":"fragment"} before Gson
            // reads it into XPage.
            pageStr = pageStr.replace("%", JSON_SEP);
            Gson gson = new Gson();
            return gson.fromJson(pageStr, XPage.class);
        }else {
            Log.i("JDoe Test", "找不到" + page);
            return null;
        }
    }

    /**
     * 根据页面标识page获得页面结构字符串,做一次主动mapping所有插件mapping列表的动作
     * @param page 页面标识
     * @return 页面结构（xjsonStr）
     */
    public String getPageStr(String page){
        // 先找跳转的page
        RedirectM redirectM = RedirectM.getInstance();
        // A redirect replaces the page before any mapping lookup; only one hop is followed.
        if (redirectM.hasRedirect(page)){
            page = redirectM.getRedirect(page);
        }
        // 先做App的Mapping
        String pageStr = "";
        // MappingApp is tried first when "App" is in the plugin list; a non-empty answer is
        // returned at once.
        if (Plugin.getInstance().getPluginList().contains("App")){
            try {
                Class<?> fc = Class.forName("x.dating.route.MappingApp");
                if (null != fc) {
                    IRoute route = (IRoute) fc.newInstance();
                    pageStr = route.getRoute(page);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 是否找到page的为空，为空则做一次主动mapping
        if (!TextUtils.isEmpty(pageStr)){
            return pageStr;
        }else {
            // Otherwise each plugin's Mapping<plugin> class is loaded by reflection in list order,
            // and the first non-empty result is returned; "App" is tried again here. A plugin
            // whose mapping class cannot be loaded is printed and skipped. If no plugin answers,
            // the result is empty and getPage returns null.
            for (String plugin : Plugin.getInstance().getPluginList()){
                String className = "Mapping";
                className += plugin;

                // 主动Mapping
                try {
                    Class<?> fc = Class.forName("x.dating.route." + className);
                    if (null != fc) {
                        IRoute route = (IRoute) fc.newInstance();
                        pageStr = route.getRoute(page);
                        if (!TextUtils.isEmpty(pageStr)) {
                            return pageStr;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pageStr;
    }

    /**
     * Example: packageName a.b, simpleName Home and template Leo give a.b.leo.HomeLeo; an empty
     * template gives a.b.Home.
     */
    private String getClazzByTemplate(String packageName, String simpleName, String template) {
        if (!TextUtils.isEmpty(template)) {
            StringBuilder tmpPackageName = new StringBuilder(packageName);
            tmpPackageName.append(".");
            tmpPackageName.append(template.toLowerCase());
            tmpPackageName.append(".");
            tmpPackageName.append(simpleName);
            tmpPackageName.append(template);
            return tmpPackageName.toString();
        } else {
            StringBuilder tmpPackageName = new StringBuilder(packageName);
            tmpPackageName.append(".");
            tmpPackageName.append(simpleName);
            return tmpPackageName.toString();
        }
    }

    /**
     * Applies only to activity pages, and only after build() has created mIntent; other types
     * ignore the flags.
     */
    public RouteX flags(int flags) {
        if (mPageType.equals("activity")) {
            mIntent.setFlags(flags);
        }
        return this;
    }

    /**
     * A null or empty bundle changes nothing. For fragments the page class is cast to XFragment. A
     * reused fragment gets the extras through invalidate(), while a new one gets them as its
     * arguments.
     */
    public RouteX with(Bundle extras) {
        if (null == extras || extras.isEmpty()) {
            return this;
        }

        if (mPageType.equals("activity")) {
            mIntent.putExtras(extras);
        } else if (mFragment != null) {
            XFragment fragment = (XFragment) mFragment;
            if(isPageAdded){
                fragment.invalidate(extras);
            }else {
                fragment.setArguments(extras);
            }
        }
        return this;
    }

    /**
     * The stored options become the bundle for the two activity navigation() overloads; release()
     * clears them.
     */
    public RouteX withOptionsCompat(ActivityOptionsCompat compat) {
        mOptionsCompat = compat;
        return this;
    }

    /**
     * Sets the enter, exit, pop-enter and pop-exit animations directly on the given transaction
     * when at least four ids are present. Nothing is stored here, so pass the same transaction to
     * navigation().
     */
    public RouteX withOptionsCompat(FragmentTransaction fragmentTransaction,int[] animIds) {
        if (fragmentTransaction != null && animIds.length >= 4){
            fragmentTransaction.setCustomAnimations(animIds[0],animIds[1],animIds[2],animIds[3]);
        }
        return this;
    }


    /**
     * Starts the activity for an activity page; for any other type it only resets the state.
     */
    public RouteX navigation() {
        if (mPageType.equals("activity")) {
            ActivityCompat.startActivity(mContext, mIntent, null != mOptionsCompat ? mOptionsCompat.toBundle() : null);
        }
        release();
        return this;
    }

    /**
     * Works like navigation(), except the result returns to the given activity under requestCode.
     */
    public RouteX navigation(Activity activity, int requestCode) {
        if (mPageType.equals("activity")) {
            ActivityCompat.startActivityForResult(activity, mIntent, requestCode, null != mOptionsCompat ? mOptionsCompat.toBundle() : null);
        }
        release();
        return this;
    }

    public RouteX navigation(int containerId, FragmentTransaction ft) {
        return navigation(containerId, ft, false);
    }

    /**
     * With isShowHide false, the fragment replaces the container's content under tag mPage, which
     * lets a later build(page, prePage) find it. With true, the previous page is hidden, the new
     * page is added only if it is not already present, and then it is shown.
     */
    public RouteX navigation(int containerId, FragmentTransaction ft, boolean isShowHide) {
        // A page whose class could not be created leaves the container as it is.
        if (mFragment == null) {
            release();
            return this;
        }
        if(!isShowHide){
            ft.replace(containerId, mFragment, mPage);
        }else{
            if(mFragmentPre!= null){
                ft.hide(mFragmentPre);
            }
            if(!isPageAdded){
                ft.add(containerId, mFragment, mPage);
            }
            ft.show(mFragment);
        }
        // Committing with state loss allowed avoids an exception after the host has saved its
        // state, but the change may then be lost when the host restores.
        ft.commitAllowingStateLoss();
        release();
        return this;
    }

    /**
     * Returns the Class for the last "class" page built. mClazz survives release(), so a later
     * call still resolves it. isClearIfFailed empties mClazz only when it is empty or its class
     * cannot be loaded.
     */
    public Class<?> navigation(boolean isClearIfFailed) {
        if (!TextUtils.isEmpty(mClazz)) {
            try {
                Class<?> fc = Class.forName(mClazz);
                return fc;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (isClearIfFailed) {
            mClazz = "";
        }
        return null;
    }

    /**
     * The type argument is not read. Returns the built fragment before navigation; after any
     * navigation() overload that calls release(), it is null.
     */
    public Fragment navigation(int type) {
        return mFragment;
    }

    /**
     * With isClass it returns the page's Class, or null. Otherwise it rebuilds without navigating
     * and returns the Fragment, the Intent or a new instance of a "class" page, or null when the
     * page is not found. Nothing is released here.
     */
    public Object getRout(String page, boolean isRawClass, boolean isClass) {
        Object o = null;
        if (isClass) {
            try {
                String clazzName = getClazzName(page, isRawClass);
                if (!TextUtils.isEmpty(clazzName)) {
                    Class<?> fc = Class.forName(clazzName);
                    o = fc;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // These are reset first so that a failed lookup yields "none" rather than an object
            // left over from a previous chain.
            mPageType = "none";
            mFragment = null;
            mIntent = null;
            build(page, isRawClass);
            if (TextUtils.isEmpty(mPageType) || mPageType.equals("none")) {
                o = null;
            } else if (mPageType.equals("fragment")) {
                o = mFragment;
            } else if (mPageType.equals("activity")) {
                o = mIntent;
            } else if (mPageType.equals("class")) {

                try {
                    if (!TextUtils.isEmpty(mClazz)) {
                        Class<?> fc = Class.forName(mClazz);
                        if(fc != null){
                            return fc.newInstance();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return o;
    }


    /**
     * Resets the state so the next chain starts at "none". mPage and mClazz are kept.
     */
    private void release() {
        mContext = null;
        mPageType = "none";
        mIntent = null;
        mFragment = null;
        mFragmentManager = null;
        mFragmentPre = null;
        isPageAdded = false;
        mOptionsCompat = null;
    }
}
