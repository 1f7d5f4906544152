/*
 * Feeds the home screen grid: a weather card as the single header, page tiles from the base
 * adapter's item list, and an add tile as the single footer. getItemType picks a view type for
 * each position, onCreateItemHolder inflates the matching holder, and onBindItemHolder casts to
 * that holder and fills it, so the three must agree. Page holders load favicons through
 * ImageLoader and fall back to a letter on a colored square when the load fails. The adapter holds
 * the weather text, the gift list and the listener, and reads them at bind or create time.
 * moveItem reorders tiles by shifting their data between neighbouring items.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import base.BaseRecyclerAdapter;
import base.BaseRecyclerHolder;
import base.ItemListener;

import com.explore.web.browser.R;
import com.prisario.appwall.GiftEntity;

import image.ImageLoader;

import java.util.List;

import com.bumptech.glide.load.engine.GlideException;

import home.HomeItem;

import store.PreferenceStore;

import com.bumptech.glide.request.RequestListener;

import settings.BrowserSettings;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

import theme.ThemeManager;

import app.ui.BrowserUiUtils;
import app.ui.BrowserUtils;
import app.ui.ViewModes;

/**
 * Home grid adapter. View types map to holders as 0 app wall, 1 weather ad, 2 games ad, 3 page, 4
 * add button and 5 weather. BrowserUtils.getHomeItemViewType, onCreateItemHolder and onBindItemHolder
 * must all use these same numbers.
 */
public class HomeAdapter extends BaseRecyclerAdapter<HomeItem, BaseRecyclerHolder> {

    /**
     * Handed to each holder when it is created, so setListener must run before the grid builds its
     * first holders; holders built earlier are not updated.
     */
    private ItemListener listener;

    /**
     * Fallback backgrounds for tiles without a favicon; PageHolder.onLoadFailed indexes this with
     * a length modulo its size, so any length maps to one of the five entries.
     */
    public static final int[] pageColors = new int[]{0xFFFFC727, 0xFF1FBAEE, 0xFFFF435E, 0xFFFF972E, 0xFF23E3CA};

    /**
     * Read by the weather ad holder at bind, which uses only the first entry.
     */
    private List<GiftEntity> gifts;

    /**
     * Stored by setWeather for the header card, which shows them only when both are non-empty.
     */
    private String weatherTitle;
    private String weatherTemperature;


    public HomeAdapter(Context context) {
        super(context);
    }


    /**
     * Only the id, title and web URL are exchanged; both objects keep their slots in the list.
     * moveItem chains these swaps to shift data one slot at a time.
     */
    private void swapItemData(HomeItem page1, HomeItem page2) {
        // Saved first because page1's fields are overwritten before page2 receives the old values.
        long id = page1.getId();
        String title = page1.getTitle();
        String webUrl = page1.getWebUrl();

        page1.setId(page2.getId());
        page1.setTitle(page2.getTitle());
        page1.setWebUrl(page2.getWebUrl());

        page2.setId(id);
        page2.setTitle(title);
        page2.setWebUrl(webUrl);
    }

    /**
     * Dispatches on the holder's view type rather than the position, relying on onCreateItemHolder
     * having built the matching class for that type; an unknown type binds nothing.
     */
    @Override
    public void onBindItemHolder(BaseRecyclerHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case 3:
                ((PageHolder) viewHolder).bindPage(getItem(position));
                break;
            case 4:
                ((AddPageHolder) viewHolder).bindAddButton();
                break;
            // The header reads the fields stored by setWeather, not a list item.
            case 5:
                ((WeatherHolder) viewHolder).bindWeather(weatherTitle, weatherTemperature);
                break;
            case 2:
                ((GamesAdHolder) viewHolder).bindGamesAd();
                break;
            // The ad cards take no list item; the weather ad reads the gift list held on the
            // adapter.
            case 1:
                ((WeatherAdHolder) viewHolder).bindForecast(gifts);
                break;
            case 0:
                ((AppWallHolder) viewHolder).bindAdTheme();
                break;


            default:
                break;
        }
    }

    @Override
    public BaseRecyclerHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AppWallHolder(LayoutInflater.from(context).inflate(R.layout.item_home_appwall, parent, false), listener);
        } else if (viewType == 1) {
            return new WeatherAdHolder(LayoutInflater.from(context).inflate(R.layout.item_home_weather_ad, parent, false), listener);
        } else if (viewType == 2) {
            return new GamesAdHolder(LayoutInflater.from(context).inflate(R.layout.item_home_games_ad, parent, false), listener);
        } else if (viewType == 5) {
            return new WeatherHolder(LayoutInflater.from(context).inflate(R.layout.item_home_weather, parent, false), listener);
        } else if (viewType == 4) {
            return new AddPageHolder(LayoutInflater.from(context).inflate(R.layout.item_home_add, parent, false), listener);
        } else {
            // Type 3 and any type not matched above land here, so an unexpected type still
            // produces a page tile.
            return new PageHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page, parent, false), listener);
        }
    }

    /**
     * The weather card comes first, before the tiles.
     */
    @Override
    public int getHeaderCount() {
        return 1;
    }

    /**
     * The add tile comes last, after the tiles.
     */
    @Override
    public int getFooterCount() {
        return 1;
    }

    /**
     * Checks the footer before the header, so the last position is always the add tile. For
     * example, with getItemCount 6, one header and one footer, position 5 gives 4, position 0
     * gives 5, and positions 1 to 4 are typed by BrowserUtils.
     */
    @Override
    public int getItemType(int position) {
        if (position >= getItemCount() - getFooterCount()) {
            return 4;
        }
        return position < getHeaderCount() ? 5 : BrowserUtils.getHomeItemViewType(this, position, getItem(position));
    }

    /**
     * Shows the weather on the card: the condition and the temperature (null for none).
     */
    public void setWeather(String title, String temperature) {
        weatherTitle = title;
        weatherTemperature = temperature;
        // Position 0 is the weather header, so only that card rebinds.
        notifyItemChanged(0);
    }

    /**
     * Takes adapter positions and turns them into list indexes by removing the header. It ignores
     * a move that changes nothing or touches the header or footer. Example: a move from 1 to 3
     * becomes indexes 0 to 2. Swapping 0 with 1 and then 1 with 2 carries the first item's data to
     * index 2 while the other two shift up one, and the grid is told of a move from 1 to 3.
     */
    public void moveItem(int from, int to) {
        // Treats getItemCount as including the header and footer, which leaves only the page
        // count.
        int itemCount = getItemCount() - getHeaderCount() - getFooterCount();
        from = from - getHeaderCount();
        to = to - getHeaderCount();
        if (from == to || from < 0 || from >= itemCount || to < 0 || to >= itemCount) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                swapItemData(getItems().get(i), getItems().get(i + 1));
            }
        } else {
            for (int i = from; i > to; i--) {
                swapItemData(getItems().get(i), getItems().get(i - 1));
            }
        }
        // Converted back to adapter positions by adding the header count again.
        notifyItemMoved(getHeaderCount() + from, getHeaderCount() + to);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Listens to its own favicon load so it can switch between the image and a letter placeholder.
     */
    public static class PageHolder extends BaseRecyclerHolder implements RequestListener<Drawable> {
        private final ImageView iconView;

        private final TextView titleView;

        private final TextView simplifyTitleView;

        /**
         * The item last bound; the load callbacks read it to build the fallback.
         */
        private HomeItem item;

        public PageHolder(View itemView, ItemListener listener) {
            super(itemView, listener);
            BrowserUtils.bindItemClick(getListener(), itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            simplifyTitleView = itemView.findViewById(R.id.item_title_simplify);
            titleView = itemView.findViewById(R.id.item_title);
            // The stored size is a percentage, so dividing by 100 gives the scale for the 14 sp
            // base; the saved preference takes precedence over the config default.
            applyTextSize(PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize) / 100.0f);
        }


        /**
         * Shows the title's first character on a colored square. The color comes from the length
         * of the title plus the URL: a 4-character title and a 5-character URL give length 9, and
         * 9 % 5 = 4 picks the last color. With no item the key is empty and the first color is
         * used. Returning false lets Glide carry on with its own failure handling on the target.
         */
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean firstResource) {
            // load favicon error
            simplifyTitleView.setText(this.item != null && !TextUtils.isEmpty(this.item.getTitle()) ? this.item.getTitle().substring(0, 1) : "");
            String key = this.item != null ? this.item.getTitle() + this.item.getUrl() : "";
            int pos = key.length() % HomeAdapter.pageColors.length;
            iconView.setBackgroundColor(HomeAdapter.pageColors[pos]);
            return false;
        }

        /**
         * Clears the letter and the fallback color so a recycled tile does not keep them over the
         * icon; returning false lets Glide set the drawable itself.
         */
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean firstResource) {
            // load favicon success
            simplifyTitleView.setText("");
            iconView.setBackgroundColor(Color.TRANSPARENT);
            return false;
        }


        /**
         * Stores the item before starting the load because the load callbacks read it.
         * ImageLoader.getIconUrl receives both the URL and the web URL. With a null item nothing
         * is loaded and the title is not changed.
         */
        void bindPage(HomeItem item) {
            this.item = item;
            ThemeManager.getInstance().applyTheme(itemView);
            // load favicon
            if (this.item != null) {
                String url = ImageLoader.getIconUrl(this.item.getUrl(), this.item.getWebUrl());
                ImageLoader.loadIcon(iconView, url, this);
                titleView.setText(this.item.getTitle());
            }
        }


        /**
         * Scales the 14 sp base and truncates to whole sp: a fraction of 1.2 gives 16.8, which is
         * set as 16 sp.
         */
        public void applyTextSize(float fraction) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (fraction * 14));
        }
    }

    public static class AddPageHolder extends BaseRecyclerHolder {

        private final AppCompatImageView iconView;

        private final TextView titleView;

        public AddPageHolder(View itemView, ItemListener listener) {
            super(itemView, listener);
            BrowserUtils.bindItemClick(getListener(), itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.item_title);
            // Same percentage scaling as the page tile, applied to the add tile's title.
            applyTextSize(PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize) / 100.0f);
        }


        void bindAddButton() {
            ThemeManager.getInstance().applyTheme(itemView);
            int mode = ViewModes.getMode();
            // The icon gets a day or night background only in view modes 0, 2, 3 and 4; in other
            // modes it keeps the layout's own background.
            if (mode == 0 || mode == 2 || mode == 3 || mode == 4) {
                iconView.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.home_page_add_night_bg : R.drawable.home_page_add_day_bg);
            }

        }


        public void applyTextSize(float fraction) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (fraction * 14));
        }
    }

    public static class WeatherHolder extends BaseRecyclerHolder {
        private final AppCompatImageView iconView;

        private final TextView titleView;

        private final TextView descView;

        public WeatherHolder(View itemView, ItemListener listener) {
            super(itemView, listener);
            BrowserUtils.bindItemClick(getListener(), itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.item_title);
            descView = itemView.findViewById(R.id.item_des);
            applyTextSize(PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize) / 100.0f);
        }


        @SuppressLint("SetTextI18n")
        void bindWeather(String title, String tempareture) {
            ThemeManager.getInstance().applyTheme(itemView);
            // Both strings must be non-empty to show live weather: for example, "Sunny" and "21"
            // hide the icon and show Sunny above a bold 21°. Otherwise the icon and the default
            // weather label come back and the temperature is blanked.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(tempareture)) {
                iconView.setVisibility(View.GONE);
                titleView.setText(title);
                descView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                descView.setText(tempareture + "°");
            } else {
                iconView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.home_page_weather);
                descView.setText("");
            }
        }


        public void applyTextSize(float fraction) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (fraction * 14));
        }
    }

    public static class GamesAdHolder extends BaseRecyclerHolder {
        private final TextView nameView;

        private final TextView adView;

        public GamesAdHolder(View itemView, ItemListener listener) {
            super(itemView, listener);
            BrowserUtils.bindItemClick(getListener(), itemView);
            nameView = itemView.findViewById(R.id.games_ad_item_name);
            adView = itemView.findViewById(R.id.games_ad_item_ad);
            applyTextSize(PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize) / 100.0f);
        }


        void bindGamesAd() {
            ThemeManager.getInstance().applyTheme(itemView);
            // The background comes from BrowserUiUtils, the same call the weather ad uses.
            adView.setBackgroundResource(BrowserUiUtils.getHomePageAdBackground());
        }


        public void applyTextSize(float fraction) {
            // Only the name text is scaled here.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (fraction * 14));
        }
    }

    public static class WeatherAdHolder extends BaseRecyclerHolder {
        private final AppCompatImageView imageView;

        private final TextView titleView;

        private final TextView adView;

        public WeatherAdHolder(View itemView, ItemListener listener) {
            super(itemView, listener);
            BrowserUtils.bindItemClick(getListener(), itemView);
            imageView = itemView.findViewById(R.id.weather_ad_item_image);
            titleView = itemView.findViewById(R.id.weather_ad_item_name);
            adView = itemView.findViewById(R.id.weather_ad_item_ad);
            applyTextSize(PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize) / 100.0f);
        }


        @SuppressLint("SetTextI18n")
        void bindForecast(List<GiftEntity> entities) {
            ThemeManager.getInstance().applyTheme(itemView);
            adView.setBackgroundResource(BrowserUiUtils.getHomePageAdBackground());
            // Without gifts, only the theme and the ad background are applied. With gifts, the
            // first entry's icon is loaded, and the third argument picks a day or night web
            // drawable from the current theme.
            if (entities != null && entities.size() != 0) {
                ImageLoader.loadImage(imageView, entities.get(0).getIconPath(), ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
                titleView.setText("Weather");
            }
        }


        public void applyTextSize(float fraction) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (fraction * 14));
        }
    }

    public static class AppWallHolder extends BaseRecyclerHolder {

        private final TextView nameView;

        private final TextView adView;

        public AppWallHolder(View itemView, ItemListener listener) {
            super(itemView, listener);
            BrowserUtils.bindItemClick(getListener(), itemView);
            nameView = itemView.findViewById(R.id.appwall_item_name);
            adView = itemView.findViewById(R.id.appwall_item_ad);
            applyTextSize(PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize) / 100.0f);
        }


        void bindAdTheme() {
            ThemeManager.getInstance().applyTheme(itemView);
            // Unlike the games and weather ads, this background is chosen directly from night
            // mode.
            adView.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.home_page_ad_bg_night : R.drawable.home_page_ad_bg_day);
        }


        public void applyTextSize(float fraction) {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (fraction * 14));
        }
    }
}
