package app.banner;

import com.common.android.moregame.AppsBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "custom_icon_banner" config: the button image and the apps shown in the icon strip, in the
 * same JSON shape as "more_games".
 */
public class IconBannerConfig {
    @SerializedName("btn_img")
    public String buttonImage;
    public List<AppsBean> apps = new ArrayList<>();
}
