/*
 * Builds and shows the browser's themed dialogs: creating a bookmark folder, adding the page as a
 * bookmark and/or home shortcut, confirming a delete, saving the page as PDF, editing or renaming
 * a bookmark, and renaming a download or a saved file. Each show method starts from
 * BrowserUtils.createStyledDialog, fills the title, button texts and an inflated input layout
 * where needed, attaches dismiss, negative and positive listeners, themes the view and passes the
 * params to DialogHelper. Where there is input, the positive listener validates it and either
 * toasts and returns without dismissing, or dismisses and writes through HistoryManager,
 * BookmarkDbManager, DownloadEngine or the file system. Callers that pass a DialogCallback hear
 * about cancel, confirm and dismiss, and the download and file rename dialogs reopen themselves
 * when the chosen name is already taken.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.dialog2.BaseDialog;
import app.dialog2.DialogHelper;
import browser.migrate.BookmarkDbManager;
import util.ClipboardUtils;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;
import home.HomeItem;
import download.DownloadItem;
import util.DensityUtils;
import util.KeyboardUtils;
import util.MainHandler;
import util.ToastUtils;
import util.ViewUtils;
import theme.ThemeManager;
import data.HistoryManager;
import download.DownloadEngine;
import save.DownloadRenamer;
import save.PdfExporter;
import search.BrowserController;
import thread.DelayedTasks;
import base.BaseFragment;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Holds no state of its own; every method is static and builds views, so calls belong on the UI
 * thread, and each needs the calling Activity for strings, the layout inflater and toasts.
 */
public class DialogUtils {
    /** 获取当前主题的弹窗背景资源 */
    public static int getDialogBackground() {
        // applyDialogTheme uses it for the window background.
        return ThemeManager.getInstance().isDark() ? R.drawable.dialog_bg_night : R.drawable.dialog_bg_day;
    }
    /**
     * Recolours an AppCompat alert dialog to the current theme: title and message take the theme's
     * text colour, the positive, negative and neutral buttons (button1, button2, button3) take its
     * button colour, and the window gets the day or night background. Each view is looked up by id
     * and skipped when absent, so a dialog with no message or no third button is handled.
     */
    public static void applyDialogTheme(androidx.appcompat.app.AlertDialog activityDialog, Context context) {
        TextView title = activityDialog.findViewById(R.id.alertTitle);
        if (title != null) {
            title.setTextColor(ThemeManager.getInstance().getTextColor());
        }
        TextView message = activityDialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(ThemeManager.getInstance().getTextColor());
        }
        Button positiveButton = activityDialog.findViewById(android.R.id.button1);
        if (positiveButton != null) {
            positiveButton.setTextColor(ThemeManager.getInstance().getButtonColor());
        }
        Button negativeButton = activityDialog.findViewById(android.R.id.button2);
        if (negativeButton != null) {
            negativeButton.setTextColor(ThemeManager.getInstance().getButtonColor());
        }
        Button neutralButton = activityDialog.findViewById(android.R.id.button3);
        if (neutralButton != null) {
            neutralButton.setTextColor(ThemeManager.getInstance().getButtonColor());
        }
        Window window = activityDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(context, getDialogBackground()));
        }
    }
    /**
     * Puts drawableId above the text of textView as an icon built from the theme's button and icon
     * colours, and on Android 6.0 (API 23) and later gives the view a ripple background; on older
     * versions the view keeps its current background.
     */
    public static void setTopIconWithRipple(Activity activity, TextView textView, int drawableId) {
        final int checkedColor = ThemeManager.getInstance().getButtonColor();
        final int normalColor = ThemeManager.getInstance().getIconColor();
        Drawable iconDrawable = DrawableHelper.createTintedDrawable(activity.getResources(), drawableId, checkedColor, normalColor);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; with empty bounds the icon would not show.
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, iconDrawable, null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ColorStateList rippleColor = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.color_ripple));
            // Null content and null mask give an unbounded ripple, whose reach is limited only by
            // the 60 dp radius set next.
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, null, null);
            rippleDrawable.setRadius(DensityUtils.dpToPx(activity, 60.0F));
            ViewUtils.setBackground(textView, rippleDrawable);
        }
    }
    @SuppressLint({"InflateParams", "RestrictedApi", "SetTextI18n"})
    public static void showNewFolderDialog(final Activity activity, final BaseFragment baseFragment, String name) {
        final DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.create_new_folder);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_book_mark_new_folder, null);
        params.view = dialogView;
        final EditText editText = dialogView.findViewById(R.id.edit_folder_name);
        ViewUtils.setBackground(editText, DrawableHelper.createFocusDrawable(activity.getResources()));
        // Prefills only a non-empty name; with null or an empty name the field stays blank.
        if (name != null && !TextUtils.isEmpty(name)) {
            editText.setText(name);
        }
        // Selecting all on focus lets the first keystroke replace a prefilled name.
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();
        // The keyboard is requested 200 ms later through DelayedTasks, by which time showDialog
        // below has run; the dismiss listener hides it again.
        DelayedTasks.postDelayed("OpenKeyboard", new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200L);
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // A blank or whitespace-only name is rejected with a toast and the listener
                // returns before dismiss, so nothing is written.
                String folderName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(folderName)) {
                    ToastUtils.showToast(activity, R.string.title_invalid);
                    return;
                }
                dialogInterface.dismiss();
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setTitle(folderName);
                // A folder has no real address, so the current time in milliseconds is stored as
                // its URL string, which differs between folders unless two are made in the same
                // millisecond.
                bookmarkItem.setUrl(String.valueOf(System.currentTimeMillis()));
                // type 1 marks the item as a folder
                bookmarkItem.setType(1);
                // The parent is the id on top of folderStack and the level is one less than the
                // stack's size, so with two entries on the stack the new folder gets level 1 under
                // the top entry.
                bookmarkItem.setParentId(BaseFragment.folderStack.peek().intValue());
                bookmarkItem.setCreateTime(System.currentTimeMillis());
                bookmarkItem.setUpdateTime(System.currentTimeMillis());
                bookmarkItem.setLevel(BaseFragment.folderStack.size() - 1);
                // insertFolder's return value is shown as the toast, and refresh reloads the
                // fragment's list so the new folder appears.
                ToastUtils.showToast(activity, HistoryManager.getInstance().insertFolder(bookmarkItem));
                baseFragment.refresh();
            }
        };
        // The inflated view is themed before showDialog so it first appears in the current
        // colours.
        ThemeManager.getInstance().applyTheme(params.view);
        DialogHelper.showDialog(activity, params);
    }
    @SuppressLint("InflateParams")
    public static void showAddBookmarkDialog(final MainActivity mainActivity) {
        final DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(mainActivity);
        params.title = mainActivity.getString(R.string.add_to);
        params.negativeText = mainActivity.getString(R.string.cancel);
        params.positiveText = mainActivity.getString(R.string.confirm);
        View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_book_mark_2, null);
        params.view = dialogView;
        final EditText titleEdit = dialogView.findViewById(R.id.edit_title);
        final EditText urlEdit = params.view.findViewById(R.id.edit_address);
        ViewUtils.setBackground(titleEdit, DrawableHelper.createFocusDrawable(mainActivity.getResources()));
        ViewUtils.setBackground(urlEdit, DrawableHelper.createFocusDrawable(mainActivity.getResources()));
        final TextView bookmarkButton = params.view.findViewById(R.id.btn_bookmark);
        // The bookmark toggle starts selected and the home toggle unselected; each click flips
        // only its own button, so both, either or neither may be on when confirming.
        bookmarkButton.setSelected(true);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                bookmarkButton.setSelected(!bookmarkButton.isSelected());
            }
        });
        setTopIconWithRipple(mainActivity, bookmarkButton, R.drawable.dialog_add_bookmark);
        final TextView homeButton = params.view.findViewById(R.id.btn_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                homeButton.setSelected(!homeButton.isSelected());
            }
        });
        setTopIconWithRipple(mainActivity, homeButton, R.drawable.dialog_add_home);
        // On the home screen both fields stay empty and the keyboard opens on the title; otherwise
        // they are prefilled with BrowserController's current title and URL.
        if (!mainActivity.isHome()) {
            titleEdit.setText(BrowserController.getInstance().getCurrentTitle());
            urlEdit.setText(BrowserController.getInstance().getCurrentUrl());
        } else {
            // Here the keyboard is requested at once, with no delay, unlike the folder and rename
            // dialogs.
            KeyboardUtils.showKeyboard(titleEdit, mainActivity);
        }
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every path that does not return sets messageId, and the single toast at the end
                // reports the first failed check: empty title, then empty address, then no toggle
                // selected. Title and address are checked here without trimming.
                int messageId;
                String title = titleEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    messageId = R.string.title_invalid;
                } else {
                    String url = urlEdit.getText().toString();
                    if (TextUtils.isEmpty(url)) {
                        messageId = R.string.address_invalid;
                    } else {
                        if (bookmarkButton.isSelected() || homeButton.isSelected()) {
                            // With at least one toggle on, the dialog closes before either write,
                            // and the return below skips the final toast.
                            dialogInterface.dismiss();
                            if (bookmarkButton.isSelected()) {
                                BookmarkItem bookmarkItem = new BookmarkItem();
                                bookmarkItem.setTitle(title);
                                bookmarkItem.setUrl(url);
                                bookmarkItem.setCreateTime(System.currentTimeMillis());
                                bookmarkItem.setUpdateTime(System.currentTimeMillis());
                                // insertBookmark's return value is the toast content;
                                // updateUrlType then tags the same address with type 1 in
                                // HistoryManager.
                                ToastUtils.showToast(mainActivity, HistoryManager.getInstance().insertBookmark(bookmarkItem));
                                HistoryManager.getInstance().updateUrlType(url, 1);
                            }
                            if (homeButton.isSelected()) {
                                HomeItem homeItem = new HomeItem();
                                homeItem.setTitle(title);
                                homeItem.setUrl(url);
                                // The home page is refreshed only when addHome reports success.
                                if (BookmarkDbManager.getInstance().addHome(homeItem)) {
                                    mainActivity.refreshHome();
                                    ToastUtils.showToast(mainActivity, R.string.add_home_success);
                                } else {
                                    ToastUtils.showToast(mainActivity, R.string.add_home_failed);
                                }
                            }
                            return;
                        }
                        messageId = R.string.the_added_type_cannot_be_empty;
                    }
                }
                ToastUtils.showToast(mainActivity, messageId);
            }
        };
        ThemeManager.getInstance().applyTheme(params.view);
        DialogHelper.showDialog(mainActivity, params);
    }
    /**
     * Confirms a delete, with message as the body; the caller does the deleting in onConfirm. Each
     * button dismisses first and then reports onConfirm or onCancel, while onDismiss comes from
     * the dismiss listener; a null callback skips all three.
     */
    public static void showDeleteDialog(Activity activity, final DialogCallback dialogCallback, String message) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.delete);
        params.message = message;
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        DialogHelper.showDialog(activity, params);
    }
    @SuppressLint("InflateParams")
    public static void showSavePdfDialog(final Activity activity, final CustomWebView customWebView) {
        if (customWebView == null) {
            return;
        }
        final DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.save_as_pdf);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.save);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        params.view = dialogView;
        final AppCompatEditText appCompatEditText = dialogView.findViewById(R.id.input);
        // Input is capped at 80 characters. The second filter rejects an insertion that is exactly
        // one of the characters [ \ / : * ? " . < > | ] by returning an empty replacement after a
        // toast listing them; returning null keeps the insertion as typed. For example typing "a"
        // passes and typing "/" is dropped. The dot is in the set, so a typed dot never gets in.
        appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString()).matches()) {
                    ToastUtils.showToast(activity, String.format(activity.getString(R.string.rename_input_fliter), "[\\/:*?\".<>|]"));
                    return "";
                }
                return null;
            }
        }});
        ViewUtils.setBackground(appCompatEditText, DrawableHelper.createFocusDrawable(activity.getResources()));
        // Prefills the page title (cut to the 80 characters allowed, none while the page has no
        // title) and places the caret after its last character.
        appCompatEditText.setText(customWebView.getTitle());
        appCompatEditText.setSelection(appCompatEditText.getText().length());
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                String fileName;
                // The text is read through ClipboardUtils.getText and trimmed; a null result and a
                // blank name both end in the input-empty toast without dismissing.
                String input = ClipboardUtils.getText(appCompatEditText);
                if (input == null) {
                    fileName = null;
                } else {
                    fileName = input.trim();
                }
                if (TextUtils.isEmpty(fileName)) {
                    ToastUtils.showToast(activity, R.string.input_empty);
                    return;
                }
                dialogInterface.dismiss();
                // An existing download record for the page's URL sends the user to
                // confirmOverwritePdf instead of exporting at once; otherwise the export starts
                // here and a saving toast follows.
                final DownloadItem existingItem = DownloadEngine.getInstance().findByUrl(customWebView.getUrl());
                if (existingItem != null) {
                    confirmOverwritePdf(activity, customWebView, fileName, existingItem);
                    return;
                }
                PdfExporter.exportPdf(activity, customWebView, fileName);
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.saving_as_PDF));
            }
        };
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };
        ThemeManager.getInstance().applyTheme(params.view);
        DialogHelper.showDialog(activity, params);
    }
    @SuppressLint("InflateParams")
    public static void showEditBookmarkDialog(final Activity activity, final BaseFragment baseFragment, final BookmarkItem bookmarkItem, final DialogCallback dialogCallback) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.edit_bookmark);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_update_bookmark, null);
        params.view = dialogView;
        final EditText titleEdit = dialogView.findViewById(R.id.edit_title);
        final EditText urlEdit = params.view.findViewById(R.id.edit_address);
        ViewUtils.setBackground(titleEdit, DrawableHelper.createFocusDrawable(activity.getResources()));
        ViewUtils.setBackground(urlEdit, DrawableHelper.createFocusDrawable(activity.getResources()));
        titleEdit.setText(bookmarkItem.getTitle());
        urlEdit.setText(bookmarkItem.getUrl());
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(null, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                int messageId;
                // Both fields are trimmed before the empty check, unlike the add dialog; the title
                // is checked first, so an empty title reports title_invalid even when the address
                // is empty too.
                String title = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    messageId = R.string.title_invalid;
                } else {
                    String url = urlEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(url)) {
                        messageId = R.string.address_invalid;
                    } else {
                        dialogInterface.dismiss();
                        // bookmarkItem is the caller's object and is changed in place, so the
                        // caller sees the new title and URL as well.
                        bookmarkItem.setTitle(title);
                        bookmarkItem.setUrl(url);
                        HistoryManager.getInstance().updateBookmark(bookmarkItem);
                        // runOnUiThread runs the refresh at once when already on the UI thread and
                        // posts it otherwise.
                        activity.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                baseFragment.refresh();
                            }
                        });
                        if (dialogCallback != null) {
                            dialogCallback.onConfirm();
                            return;
                        }
                        return;
                    }
                }
                ToastUtils.showToast(activity, messageId);
            }
        };
        ThemeManager.getInstance().applyTheme(params.view);
        DialogHelper.showDialog(activity, params);
        // The title field's keyboard is posted 200 ms after showDialog through MainHandler, where
        // the other dialogs use DelayedTasks.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                KeyboardUtils.showKeyboard(titleEdit, activity);
            }
        }, 200L);
    }
    @SuppressLint("InflateParams")
    public static void showRenameBookmarkDialog(final Activity activity, final BaseFragment baseFragment, final BookmarkItem bookmarkItem, final DialogCallback dialogCallback) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.rename);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_book_mark_new_folder, null);
        params.view = dialogView;
        final EditText editText = dialogView.findViewById(R.id.edit_folder_name);
        ViewUtils.setBackground(editText, DrawableHelper.createFocusDrawable(activity.getResources()));
        editText.setText(bookmarkItem.getTitle());
        editText.requestFocus();
        DelayedTasks.postDelayed("OpenKeyboard", new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200L);
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(editText, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                int messageId;
                String newName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    messageId = R.string.title_invalid;
                } else if (!bookmarkItem.getTitle().equals(newName)) {
                    // a folder with the same name under the same parent blocks the rename
                    Iterator<BookmarkItem> iterator = HistoryManager.getInstance().getChildren(bookmarkItem.getParentId()).iterator();
                    // The loop ends in one of two ways: a child of type 1 with exactly the new
                    // name breaks out to the same-name toast, or the children run out and the
                    // rename is saved. The comparison is case-sensitive, so "Work" and "work"
                    // differ, and children of other types never block. The item itself cannot
                    // match, since its title differs from newName on this branch.
                    while (true) {
                        if (iterator.hasNext()) {
                            BookmarkItem child = iterator.next();
                            if (child.getType() == 1 && child.getTitle().equals(newName)) {
                                messageId = R.string.file_same_name_exist;
                                break;
                            }
                        } else {
                            dialogInterface.dismiss();
                            bookmarkItem.setTitle(newName);
                            HistoryManager.getInstance().updateBookmark(bookmarkItem);
                            activity.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    baseFragment.refresh();
                                }
                            });
                            if (dialogCallback != null) {
                                dialogCallback.onConfirm();
                                return;
                            }
                            return;
                        }
                    }
                } else {
                    // Reached when the trimmed name equals the current title exactly; the dialog
                    // only closes, with no write, no refresh and no onConfirm.
                    dialogInterface.dismiss();
                    return;
                }
                ToastUtils.showToast(activity, messageId);
            }
        };
        ThemeManager.getInstance().applyTheme(params.view);
        DialogHelper.showDialog(activity, params);
    }
    @SuppressLint("InflateParams")
    public static void showRenameDownloadDialog(final Activity activity, final DownloadItem downloadItem, final DialogCallback dialogCallback) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.rename);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        params.view = dialogView;
        final AppCompatEditText appCompatEditText = dialogView.findViewById(R.id.input);
        // Same 80-character cap and single-character filter as in showSavePdfDialog.
        appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString()).matches()) {
                    ToastUtils.showToast(activity, String.format(activity.getString(R.string.rename_input_fliter), "[\\/:*?\".<>|]"));
                    return "";
                }
                return null;
            }
        }});
        ViewUtils.setBackground(appCompatEditText, DrawableHelper.createFocusDrawable(activity.getResources()));
        // Splits at the last dot: "report.tar.gz" has its last dot at index 10, giving base
        // "report.tar" and extension ".gz"; "README" has none (-1), so the whole name is the base
        // and the extension is empty.
        final int lastIndexOf = downloadItem.fileName.lastIndexOf(".");
        String baseName = downloadItem.fileName.substring(0, lastIndexOf == -1 ? downloadItem.fileName.length() : lastIndexOf);
        final String extension = lastIndexOf == -1 ? "" : downloadItem.fileName.substring(lastIndexOf);
        appCompatEditText.setText(baseName);
        // The whole base name is selected so typing replaces it.
        appCompatEditText.setSelection(0, appCompatEditText.length());
        DelayedTasks.postDelayed("OpenKeyboard", new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                KeyboardUtils.showKeyboard(appCompatEditText, activity);
            }
        }, 200L);
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(appCompatEditText, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                String newName;
                String input = ClipboardUtils.getText(appCompatEditText);
                if (input == null) {
                    newName = null;
                } else {
                    newName = input.trim();
                }
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.showToast(activity, R.string.input_empty);
                    return;
                }
                // For example typing "summary" for "report.tar.gz" gives "summary.gz".
                String fullName = newName + extension;
                dialogInterface.dismiss();
                // A result of -1 shows the same-name toast and opens a fresh copy of this dialog
                // with the same item and callback; -2 shows the rename-failed toast; other values
                // show nothing here. onConfirm then runs for every result, both error codes
                // included.
                int result = DownloadRenamer.renameFile(downloadItem, fullName);
                if (result == -1) {
                    ToastUtils.showToast(activity, R.string.file_same_name_exist);
                    showRenameDownloadDialog(activity, downloadItem, dialogCallback);
                } else if (result == -2) {
                    ToastUtils.showToast(activity, R.string.rename_failed);
                }
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(params.view);
        DialogHelper.showDialog(activity, params);
    }
    @SuppressLint("InflateParams")
    public static void showRenameFileDialog(final Activity activity, final File file, final DialogCallback dialogCallback) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.rename);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        params.view = dialogView;
        final AppCompatEditText appCompatEditText = dialogView.findViewById(R.id.input);
        // Same 80-character cap and single-character filter as in showSavePdfDialog.
        appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString()).matches()) {
                    ToastUtils.showToast(activity, String.format(activity.getString(R.string.rename_input_fliter), "[\\/:*?\".<>|]"));
                    return "";
                }
                return null;
            }
        }});
        ViewUtils.setBackground(appCompatEditText, DrawableHelper.createFocusDrawable(activity.getResources()));
        int lastIndexOf = file.getName().lastIndexOf(".");
        // The field shows the name without its last extension, e.g. "page.mht" becomes "page"; a
        // name without a dot is shown whole.
        appCompatEditText.setText(file.getName().substring(0, lastIndexOf == -1 ? file.getName().length() : lastIndexOf));
        appCompatEditText.setSelection(0, appCompatEditText.length());
        DelayedTasks.postDelayed("OpenKeyboard", new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                KeyboardUtils.showKeyboard(appCompatEditText, activity);
            }
        }, 200L);
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtils.hideKeyboard(appCompatEditText, activity);
                if (dialogCallback != null) {
                    dialogCallback.onDismiss();
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                String newName;
                String input = ClipboardUtils.getText(appCompatEditText);
                if (input == null) {
                    newName = null;
                } else {
                    newName = input.trim();
                }
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.showToast(activity, R.string.input_empty);
                    return;
                }
                dialogInterface.dismiss();
                // For example typing "notes" for /dir/page.mht targets /dir/notes.mht.
                File target = new File(file.getParentFile(), newName + ".mht");
                // An existing target is never overwritten: a toast, a fresh dialog prefilled from
                // the original file, and a return before onConfirm.
                if (target.exists()) {
                    ToastUtils.showToast(activity, R.string.file_same_name_exist);
                    showRenameFileDialog(activity, file, dialogCallback);
                    return;
                }
                // renameTo reports failure by returning false, which only adds a toast; onConfirm
                // still follows.
                if (!file.renameTo(target)) {
                    ToastUtils.showToast(activity, R.string.rename_failed);
                }
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(params.view);
        DialogHelper.showDialog(activity, params);
    }
    /**
     * Asks before replacing a PDF already recorded for the same URL. Confirming removes the old
     * download record, starts a new export under fileName, then closes the prompt.
     */
    private static void confirmOverwritePdf(final Activity activity, final WebView webView, final String fileName, final DownloadItem downloadItem) {
        BaseDialog.prepare(activity);
        DialogHelper.DialogParams createParams = BrowserUtils.createStyledDialog(activity);
        createParams.title = activity.getString(R.string.save_as_pdf);
        createParams.message = activity.getString(R.string.file_same_name_exist);
        createParams.negativeText = activity.getString(R.string.cancel);
        createParams.positiveText = activity.getString(R.string.confirm);
        createParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                DownloadEngine.getInstance().removeDownload(downloadItem);
                PdfExporter.exportPdf(activity, webView, fileName);
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.saving_as_PDF));
                dialogInterface.dismiss();
            }
        };
        new DialogHelper(activity, createParams).show();
    }
    /**
     * Hooks for the delete, edit and rename dialogs: onCancel follows the negative button,
     * onConfirm a completed positive action, and onDismiss comes from the dismiss listener. Every
     * method here that takes a callback checks it for null before each call.
     */
    public interface DialogCallback {
        void onCancel();
        void onConfirm();
        void onDismiss();
    }
}
