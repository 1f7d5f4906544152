/*
 * Hosts a two-page pager, bookmarks at index 0 and history at index 1, under one shared toolbar
 * whose title, navigation icon and menu items follow the page shown and whether that page is in
 * its edit or check mode. Child pages are looked up by pager tag on demand rather than kept as
 * live references, and every menu action is passed to whichever page is current, chosen by its
 * type. updateMenuItems recomputes the menu after edit changes and page switches. The public
 * setters for title bar, intercept view, edit mode and selection count read fields filled in
 * initViews, so they assume that method has already run.
 */
package activity.fragment;

import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import app.adapter.BookmarkAdapter;
import app.adapter.HistoryAdapter;
import app.adapter.TabFragmentAdapter;
import app.dialog2.DialogHelper;
import app.ui.BookmarkSorter;
import app.ui.BrowserUiUtils;
import app.ui.BrowserUtils;
import app.ui.DialogUtils;
import app.ui.DocumentIntents;

import util.ThreadUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.view.CustomViewPager;

import util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import popup.SortDialog;
import theme.ThemeManager;
import data.HistoryManager;
import base.BaseFragment;

/**
 * BookmarkHistoryFragment - 书签和历史记录管理片段
 * 
 * 功能说明：
 * - 使用TabLayout分隔书签和历史记录
 * - 提供搜索、编辑、排序、清空历史等功能
 * - 支持新建文件夹、导入导出书签
 */
public class BookmarkHistoryFragment extends BookmarkContainerFragment implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * 日期格式化器
     * 用于生成导出文件名的日期后缀
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    /**
     * 根级布局视图
     */
    public View rootView;
    
    /**
     * 顶部工具栏
     */
    private Toolbar toolbar; // 顶部工具栏

    /**
     * 分页Tab导航控件
     * 在书签和历史记录之间切换
     */
    private TabLayout tabLayout; // 分页Tab
    
    /**
     * 分页ViewPager控件
     * 容纳书签和历史两个分页
     */
    public CustomViewPager viewPager; // 分页ViewPager
    
    /**
     * Fragment列表
     * 存储书签Fragment和历史Fragment实例
     */
    public List<Fragment> fragments; // Fragment列表
    
    /**
     * 分页Fragment适配器
     * 管理ViewPager的Fragment创建和销毁
     */
    private TabFragmentAdapter pagerAdapter;

    /**
     * 画面遮罩视图
     * 用于在特定模式下拦截用户点击事件
     */
    private View interceptView;

    /**
     * 根据索引获取Fragment实例
     * 通过FragmentManager的标签查找已创建的Fragment
     * 
     * @param index ViewPager页面索引
     * @return 对应索引的Fragment实例，如果不存在则返回null
     */
    private Fragment getFragmentAt(int index) {
        // Builds the tag the adapter gives a page for this pager id and index, then asks the child
        // FragmentManager for it; the result is null until the pager has attached that page, and
        // the callers here that act on it test it with instanceof, so a null page simply does
        // nothing.
        return getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), index));
    }

    /**
     * 检查当前Fragment是否处于编辑模式
     * 根据当前显示的Fragment类型调用相应的编辑状态检查方法
     * 
     * @return 当前Fragment是否在编辑模式中
     */
    private boolean isCurrentFragmentEditing() {
        // Edit state is not stored in this class; it is read from the current page each time, and
        // a null or unknown page counts as not editing.
        Fragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
        if (currentFragment instanceof BookmarkStyleBFragment) {
            return ((BookmarkStyleBFragment) currentFragment).isCheckMode(); // 书签Fragment的编辑状态
        } else if (currentFragment instanceof HistoryStyleBFragment) {
            return ((HistoryStyleBFragment) currentFragment).isEditMode(); // 历史Fragment的编辑状态
        }
        return false;
    }

    /**
     * 设置编辑模式状态
     * 控制UI界面在编辑模式和普通模式之间切换
     * 
     * @param isEdit 是否进入编辑模式
     */
    public void setEditMode(boolean isEdit) {
        // 设置工具栏标题：根据当前页面显示"书签"或"历史记录"
        toolbar.setTitle(viewPager.getCurrentItem() == 0 ? R.string.bookmark : R.string.history);
        // 编辑模式下禁止滑动切换页面
        viewPager.setCanScroll(!isEdit);
        
        // Each branch swaps the navigation icon and then re-applies the theme tint, so the new
        // icon also gets the toolbar icon color rather than keeping the drawable's own color.
        if (isEdit) {
            // 编辑模式：显示关闭图标，遮罩拦截点击
            toolbar.setNavigationIcon(R.drawable.ic_clear_text_24dp);
            ThemeManager.getInstance().tintToolbar(toolbar, ThemeManager.getInstance().getToolbarIconColor()); // 应用主题色
            toolbar.getMenu().findItem(R.id.edit).setVisible(false); // 隐藏编辑菜单
            // While clickable, the intercept view takes taps; setInterceptClickable and
            // updateTitleBar also change this same view, by looking it up again through rootView.
            interceptView.setClickable(true); // 启用拦截点击

        } else {
            // 普通模式：恢复返回图标
            toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
            ThemeManager.getInstance().tintToolbar(toolbar, ThemeManager.getInstance().getToolbarIconColor()); // 应用主题色
            toolbar.getMenu().findItem(R.id.edit).setVisible(true); // 显示编辑菜单
            interceptView.setClickable(false); // 禁用拦截点击
        }
        // updateMenuItems sets the edit item's visibility again, so the final state comes from
        // there: every item is hidden while the page reports editing, and otherwise edit is shown
        // only when the page's adapter has items.
        updateMenu(); // 更新菜单项可见性
    }

    /**
     * 获取Fragment布局资源ID
     * 使用左侧菜单布局
     * 
     * @return Fragment布局资源ID
     */
    @Override
    protected int getLayoutId() {
        // initViews looks up the toolbar, cancel, menu_pager, menu_tab_layout and intercept_view
        // ids in this layout.
        return R.layout.fragment_menu_left;
    }

    /**
     * 初始化Fragment的所有视图组件
     * 包括工具栏、Tab导航、ViewPager和Fragment列表
     * 
     * @param view 根视图
     * @param inflater 布局填充器
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Kept for later lookups in updateTitleBar and setInterceptClickable, and as the anchor
        // view for the sort dialog.
        rootView = view;

        // 初始化顶部工具栏
        toolbar = view.findViewById(R.id.bookmark_history_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener stays in place when setEditMode swaps in the close icon, so
                // that icon also goes through the activity's back handling.
                BookmarkHistoryFragment.this.activity.onBackPressed(); // 返回按钮
            }
        });
        toolbar.inflateMenu(R.menu.bm_history_menu); // 加载菜单
        toolbar.setOnMenuItemClickListener(this); // 设置菜单点击监听器

        view.findViewById(R.id.cancel).setOnClickListener(this); // 取消按钮
        viewPager = view.findViewById(R.id.menu_pager); // ViewPager

        // 创建Fragment列表：书签和历史记录
        fragments = new ArrayList<Fragment>(2);
        // Insertion order fixes the page index, with bookmarks at 0 and history at 1; the title
        // checks `== 0` elsewhere rely on this order.
        fragments.add(new BookmarkStyleBFragment()); // 书签Fragment
        fragments.add(new HistoryStyleBFragment()); // 历史Fragment

        // 创建并设置ViewPager适配器
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments, null);
        // The adapter is built on the child FragmentManager, so its pages are child fragments and
        // their tags are the ones getFragmentAt and refreshFragments search.
        viewPager.setAdapter(pagerAdapter);

        // 初始化TabLayout
        tabLayout = view.findViewById(R.id.menu_tab_layout);
        tabLayout.setupWithViewPager(viewPager); // 关联ViewPager
        // setupWithViewPager creates tabs from the adapter, and these are replaced with two
        // icon-only tabs added in page order, bookmark first, so tab position matches page index.
        tabLayout.removeAllTabs(); // 清空默认的tab
        // 添加书签和历史tab，使用图标
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_bookmark));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_history));
        interceptView = view.findViewById(R.id.intercept_view); // 画面遮罩
        // The listener is only added once the adapter is set, and onPageSelected does not fire for
        // the first page shown, so the menu is first updated here on a later page change or edit
        // call.
        viewPager.addOnPageChangeListener(this); // 设置页面切换监听器

    }

    /**
     * 刷新所有Fragment的数据
     */
    @Override
    public void refreshFragments() {
        // Reads the child manager's current list rather than the fragments field, so only pages
        // that are attached get refreshed.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // With no attached pages there is nothing to refresh.
        if (fragments.size() == 0) return;
        for (Fragment fragment : fragments) {
            BaseFragment refreshFragment = null;
            if (fragment instanceof BookmarkStyleBFragment) {
                refreshFragment = (BaseFragment) fragment; // 刷新书签
            } else if (fragment instanceof HistoryStyleBFragment) {
                refreshFragment = (BaseFragment) fragment; // 刷新历史
            } else {
                continue;
            }
            // Both page types are refreshed through BaseFragment; any other child fragment was
            // skipped by the continue.
            refreshFragment.refreshFragments(); // 调用刷新方法
        }
    }

    /**
     * 处理UI组件的点击事件
     * 
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // 取消按钮：退出编辑模式
            Fragment fragmentAt = getFragmentAt(viewPager.getCurrentItem());
            // If the page is not attached or is another type, the cancel tap does nothing.
            if (fragmentAt instanceof BookmarkStyleBFragment) {
                ((BookmarkStyleBFragment) fragmentAt).exitCheckMode(); // 退出书签编辑
            } else if (fragmentAt instanceof HistoryStyleBFragment) {
                ((HistoryStyleBFragment) fragmentAt).exitEditMode(); // 退出历史编辑
            }
        }
    }

    /**
     * Fragment销毁视图时的清理工作
     * 移除ViewPager监听器
     */
    @Override
    public void onDestroyView() {
        // Removes the listener added in initViews, so the pair stays balanced each time the view
        // is recreated.
        viewPager.removeOnPageChangeListener(this); // 移除页面切换监听器
        super.onDestroyView();
    }

    /**
     * 处理工具栏菜单项点击事件
     * 
     * @param item 被点击的菜单项
     * @return 是否已处理事件
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // May be null; each branch below checks the type, and the import and export branches do
        // not use it.
        Fragment fragmentAt = getFragmentAt(viewPager.getCurrentItem());
        final int itemId = item.getItemId();

        if (itemId == R.id.edit) {
            // 编辑按钮：进入编辑模式
            if (fragmentAt instanceof BookmarkStyleBFragment) {
                ((BookmarkStyleBFragment) fragmentAt).enterCheckMode(); // 进入书签编辑模式
            } else if (fragmentAt instanceof HistoryStyleBFragment) {
                ((HistoryStyleBFragment) fragmentAt).enterEditMode(); // 进入历史编辑模式
            }
            // Runs after the page has entered its mode, so isCurrentFragmentEditing reports true
            // and every item is hidden.
            updateMenu(); // 更新菜单
        } else if (itemId == R.id.menu_search) {
            // 搜索按钮：显示搜索界面
            if (fragmentAt instanceof BookmarkStyleBFragment) {
                ((BookmarkStyleBFragment) fragmentAt).startActionMode(); // 书签搜索
            } else if (fragmentAt instanceof HistoryStyleBFragment) {
                ((HistoryStyleBFragment) fragmentAt).initGuide(); // 历史搜索
            }
        } else if (itemId == R.id.menu_new_folder) {
            // 新建文件夹：仅在书签Fragment中可用
            if (fragmentAt instanceof BookmarkStyleBFragment) {
                BookmarkStyleBFragment bookmarkFragment = (BookmarkStyleBFragment) fragmentAt;
                // The suggested name starts at number 1 and moves up past titles already present
                // in the bookmark adapter.
                DialogUtils.showNewFolderDialog(this.activity, bookmarkFragment, generateFolderName(bookmarkFragment, 1)); // 显示新建文件夹对话框
            }
        } else if (itemId == R.id.import_from_html) {
            // 从HTML导入书签
            DocumentIntents.openDocument(this.activity, "text/*", 720);
        } else if (itemId == R.id.export_to_html) {
            // 导出书签到HTML
            final String fileName = "Bookmark_" + dateFormat.format(System.currentTimeMillis());
            // The name is "Bookmark_" plus today's date in yyyy_MM_dd form, using the default
            // locale the formatter was built with.
            DocumentIntents.createDocument(this.activity, fileName, "text/html", 710);

        } else if (itemId == R.id.menu_sort_by) {
            // 排序功能：仅在书签Fragment中可用
            if (fragmentAt instanceof BookmarkStyleBFragment) {
                BookmarkStyleBFragment bookmarkFragment = (BookmarkStyleBFragment) fragmentAt;
                // Passed into the dialog as the current choice; each list position 0 to 3 maps to
                // the sort mode with the same number in the listener.
                int sort = BookmarkSorter.getInstance().getSortMode();
                List<Integer> orderBy = new ArrayList<>();
                orderBy.add(R.string.name);
                orderBy.add(R.string.added_time);
                orderBy.add(R.string.last_open_time);
                orderBy.add(R.string.custom);
                // The dialog width is 196dp converted to pixels for this screen, and it is shown
                // anchored to the toolbar at top right.
                new SortDialog(this.activity, new SortDialog.OnSortSelectedListener() {
                    @Override
                    public void onSelected(int index) {
                        // An index outside 0 to 3 returns before any refresh, so the sort mode
                        // stays as it was.
                        if (index == 0) {
                            BookmarkSorter.getInstance().setSortMode(0);
                        } else if (index == 1) {
                            BookmarkSorter.getInstance().setSortMode(1);
                        } else if (index == 2) {
                            BookmarkSorter.getInstance().setSortMode(2);
                        } else if (index == 3) {
                            BookmarkSorter.getInstance().setSortMode(3);
                        } else {
                            return;
                        }
                        // Only the bookmark page is refreshed, since only its ordering depends on
                        // the sort mode.
                        bookmarkFragment.refreshFragments();
                    }
                }, DensityUtils.dp2px(activity, 196.0f), sort, orderBy).show(rootView.findViewById(R.id.bookmark_history_toolbar), Gravity.TOP | Gravity.RIGHT);
            }
        } else if (itemId == R.id.menu_clear_history) {
            // 清空历史记录：仅在历史Fragment中可用
            if (fragmentAt instanceof HistoryStyleBFragment) {
                final HistoryStyleBFragment historyFragment = (HistoryStyleBFragment) fragmentAt;
                // The dialog gets the shared styled parameters first, then its text and buttons;
                // only the positive button carries a listener.
                DialogHelper.DialogParams dialogParams = BrowserUtils.createStyledDialog(this.activity);
                dialogParams.title = this.activity.getString(R.string.clear_history);
                dialogParams.message = this.activity.getString(R.string.clear_history_tips);
                dialogParams.negativeText = this.activity.getString(R.string.cancel);
                dialogParams.positiveText = this.activity.getString(R.string.confirm);
                dialogParams.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 在后台线程中执行清理操作
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // 删除历史记录
                                HistoryManager.getInstance().deleteHistories(historyFragment.adapter.getAllItems());
                                // The list and views must be changed on the UI thread, so the
                                // clear and refresh are posted back after the deletion finishes.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The in-memory list is emptied only after storage
                                        // deletion, so the adapter never shows an empty list while
                                        // rows still exist in storage.
                                        historyFragment.adapter.getAllItems().clear(); // 清空历史列表
                                        // Refreshes every attached page, so the bookmark page is
                                        // reloaded as well as history.
                                        refreshFragments(); // 刷新UI
                                    }
                                });
                            }
                        });
                        // The dialog closes right away, without waiting for the background
                        // deletion.
                        dialog.dismiss();
                    }
                };
                DialogHelper.showDialog(this.activity, dialogParams); // 显示确认对话框
            }
        }

        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * 页面切换时的回调
     * 更新工具栏标题，刷新当前Fragment并更新菜单项
     * 
     * @param position 新选中的页面索引
     */
    @Override
    public void onPageSelected(int position) {
        // 更新工具栏标题：第一页显示"书签"，第二页显示"历史"
        toolbar.setTitle(position == 0 ? R.string.bookmark : R.string.history);
        // The title comes from position, while the page to refresh comes from the pager's current
        // item.
        Fragment fragmentAt = getFragmentAt(viewPager.getCurrentItem());
        if (fragmentAt instanceof BookmarkStyleBFragment) {
            ((BookmarkStyleBFragment) fragmentAt).refreshFragments(); // 刷新书签Fragment
        }
        if (fragmentAt instanceof HistoryStyleBFragment) {
            ((HistoryStyleBFragment) fragmentAt).refreshFragments(); // 刷新历史Fragment
        }
        // Refreshing first lets the item counts checked in updateMenuItems reflect the reloaded
        // data.
        updateMenuItems(position); // 更新菜单项可见性
    }

    /**
     * 页面滚动回调
     * @param position 当前页面索引
     * @param positionOffset 偏移量百分比
     * @param positionOffsetPixels 偏移像素值
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面滚动状态变化回调
     * @param state 页面滚动状态
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fragment恢复时的回调
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just on the first creation of the view.
        BrowserUiUtils.disableTabLongClick(tabLayout);
    }

    /**
     * 应用主题到UI组件
     * 更新工具栏、Tab和搜索图标的颜色
     */
    @Override
    public void applyTheme() {
        // The base theme is applied first, and then the toolbar and tab colors are applied on top
        // of it.
        super.applyTheme();
        ThemeManager.getInstance().tintToolbar(toolbar, ThemeManager.getInstance().getToolbarIconColor());
        ThemeManager.getInstance().tintTabLayout(tabLayout);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        // The search icon is rebuilt from its vector resource each time, so tinting does not build
        // up on a shared drawable.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_search_24dp, activity.getTheme());
        // VectorDrawableCompat.create can return null, and in that case the menu item keeps its
        // current icon.
        if (drawable != null) {
            // LightingColorFilter multiplies each channel by the icon color and then adds the
            // second value, so a channel at full value takes on the icon color's value.
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getToolbarIconColor(), 1));
            item.setIcon(drawable);
        }
    }

    /**
     * 获取当前显示的Fragment
     * 
     * @return 当前显示的Fragment实例
     */
    public Fragment getCurrentFragment() {
        return getFragmentAt(viewPager.getCurrentItem());
    }

    /**
     * 生成新建文件夹的默认名称
     * 如果名称已存在，会自动添加序号
     * 
     * @param fragment 书签Fragment实例
     * @param number 起始编号
     * @return 生成的文件夹名称
     */
    public String generateFolderName(BookmarkStyleBFragment fragment, int number) {
        // Example: if the adapter already has titles equal to the label plus 1 and the label plus
        // 2, the calls go 1, then 2, then 3, and the label plus 3 is returned; the recursion depth
        // equals the number of taken names in a row.
        String nameString = activity.getString(R.string.bookmark_new_folder) + number;

        // 检查名称是否已存在
        if (fragment.adapter == null) return nameString;
        // Only the items the adapter currently holds are compared, with an exact, case-sensitive
        // title match.
        List<BookmarkItem> bookmarkItems = fragment.adapter.getItems();
        for (BookmarkItem item : bookmarkItems) {
            if (nameString.equals(item.getTitle())) {
                // 名称冲突，递归尝试下一个编号
                return generateFolderName(fragment, number + 1);
            }
        }
        return nameString;
    }

    /**
     * 更新标题栏显示
     * 为true时显示遮罩、Tab和默认标题，否则隐藏它们并显示指定标题
     * 
     * @param showTabs 是否显示Tab
     * @param title 标题文本
     */
    public void updateTitleBar(boolean showTabs, String title) {
        // Scrolling follows tab visibility, so while the tabs are hidden the pages cannot be
        // swiped.
        viewPager.setCanScroll(showTabs); // 显示Tab时允许滑动
        if (showTabs) {
            // 显示遮罩和Tab
            rootView.findViewById(R.id.intercept_view).setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            // When tabs are shown the title argument is ignored and the page title is used
            // instead.
            toolbar.setTitle(viewPager.getCurrentItem() == 0 ? R.string.bookmark : R.string.history);
        } else {
            // 隐藏遮罩和Tab
            rootView.findViewById(R.id.intercept_view).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            // With the tabs hidden, the caller's title replaces the page title until the next call
            // with true.
            toolbar.setTitle(title);
        }

    }

    /**
     * 设置遮罩视图的可点击状态
     * 
     * @param clickable 是否可点击
     */
    public void setInterceptClickable(boolean clickable) {
        // The two settings move in opposite directions, so while the intercept view is clickable
        // the pages cannot be swiped.
        viewPager.setCanScroll(!clickable); // 可点击时禁止滑动
        rootView.findViewById(R.id.intercept_view).setClickable(clickable);
    }

    /**
     * 更新菜单项可见性
     * 根据当前页面和状态更新菜单项
     */
    public void updateMenu() {
        updateMenuItems(viewPager.getCurrentItem());
    }

    /**
     * 更新工具栏菜单项的可见性
     * 根据当前页码和编辑状态更新各个菜单项的显示
     * 
     * @param index 当前Tab索引
     */
    public void updateMenuItems(int index) {
        // In edit or check mode all seven items are hidden, whichever page is current.
        if (isCurrentFragmentEditing()) {
            // 编辑模式：隐藏所有功能菜单
            this.toolbar.getMenu().findItem(R.id.menu_search).setVisible(false); // 隐藏搜索
            this.toolbar.getMenu().findItem(R.id.edit).setVisible(false); // 隐藏编辑
            this.toolbar.getMenu().findItem(R.id.menu_new_folder).setVisible(false); // 隐藏新建文件夹
            this.toolbar.getMenu().findItem(R.id.import_from_html).setVisible(false); // 隐藏导入
            this.toolbar.getMenu().findItem(R.id.export_to_html).setVisible(false); // 隐藏导出
            this.toolbar.getMenu().findItem(R.id.menu_sort_by).setVisible(false); // 隐藏排序
            this.toolbar.getMenu().findItem(R.id.menu_clear_history).setVisible(false); // 隐藏清空历史
        } else {
            final Menu menu = this.toolbar.getMenu();
            final MenuItem searchItem = menu.findItem(R.id.menu_search);
            final MenuItem edit = menu.findItem(R.id.edit);
            final MenuItem menuNewFolder = menu.findItem(R.id.menu_new_folder);
            final MenuItem importItem = menu.findItem(R.id.import_from_html);
            final MenuItem exportItem = menu.findItem(R.id.export_to_html);
            final MenuItem menuSortBy = menu.findItem(R.id.menu_sort_by);
            final MenuItem menuClearHistory = menu.findItem(R.id.menu_clear_history);
            // 普通模式：根据当前Fragment和数据状态显示对应菜单项
            Fragment fragmentAt = getFragmentAt(index);
            if (fragmentAt instanceof BookmarkStyleBFragment) {
                // 书签Fragment：显示书签相关功能
                BookmarkAdapter bookmarkAdapter = ((BookmarkStyleBFragment) fragmentAt).adapter;
                // A null adapter counts as empty; on an empty list, search, edit and sort are
                // hidden, while new folder, import and export stay visible.
                boolean hasItems = bookmarkAdapter != null && bookmarkAdapter.getItemCount() > 0;
                searchItem.setVisible(hasItems); // 书签存在时显示搜索
                edit.setVisible(hasItems); // 书签存在时显示编辑
                menuNewFolder.setVisible(true); // 显示新建文件夹
                importItem.setVisible(true); // 显示导入
                exportItem.setVisible(true); // 显示导出
                menuSortBy.setVisible(hasItems); // 书签存在时显示排序
                menuClearHistory.setVisible(false); // 隐藏清空历史
            } else if (fragmentAt instanceof HistoryStyleBFragment) {
                // 历史Fragment：显示历史相关功能
                HistoryAdapter historyAdapter = ((HistoryStyleBFragment) fragmentAt).adapter;
                // History uses the same emptiness rule, and clear history is only offered when
                // there is something to clear.
                boolean hasItems = historyAdapter != null && historyAdapter.getItemCount() > 0;
                searchItem.setVisible(hasItems); // 历史存在时显示搜索
                edit.setVisible(hasItems); // 历史存在时显示编辑
                menuNewFolder.setVisible(false); // 隐藏新建文件夹
                importItem.setVisible(false); // 隐藏导入
                exportItem.setVisible(false); // 隐藏导出
                menuSortBy.setVisible(false); // 隐藏排序
                menuClearHistory.setVisible(hasItems); // 历史存在时显示清空历史
            }
        }

    }

    /**
     * 设置编辑模式下的选中数量
     * 在工具栏标题显示选中数量
     * 
     * @param selectedCount 选中的项目数量
     */
    public void setSelectedCount(int selectedCount) {
        // The count fills the format argument of the selected_items string, so 3 selected items
        // puts 3 into that text; the page title is not shown again until another call sets one.
        toolbar.setTitle(String.format(getString(R.string.selected_items), selectedCount));

    }
}
