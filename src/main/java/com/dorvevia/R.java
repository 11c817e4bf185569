package com.dorvevia;

public final class R {
    public static final class attr {
        /** <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character..
         */
        public static final int adSize=0x7f010000;
        /** <p>At least one ad size must be defined.
         */
        public static final int adSizes=0x7f010001;
        /** <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character..
         */
        public static final int adUnitId=0x7f010002;
        /** <p>Must be float.
         */
        public static final int cameraBearing=0x7f010004;
        /** <p>Must be float.
         */
        public static final int cameraTargetLat=0x7f010005;
        /** <p>Must be float.
         */
        public static final int cameraTargetLng=0x7f010006;
        /** <p>Must be float.
         */
        public static final int cameraTilt=0x7f010007;
        /** <p>Must be float.
         */
        public static final int cameraZoom=0x7f010008;
        /** <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>none</code></td><td>0</td><td>No base map tiles</td></tr>
<tr><td><code>normal</code></td><td>1</td><td>Normal map tiles</td></tr>
<tr><td><code>satellite</code></td><td>2</td><td>Satellite imagery</td></tr>
<tr><td><code>terrain</code></td><td>3</td><td>Terrain map tiles</td></tr>
<tr><td><code>hybrid</code></td><td>4</td><td>Satellite imagery with roads and labels</td></tr>
</table>
         */
        public static final int mapType=0x7f010003;
        /** <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiCompass=0x7f010009;
        /** <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiRotateGestures=0x7f01000a;
        /** <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiScrollGestures=0x7f01000b;
        /** <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiTiltGestures=0x7f01000c;
        /** <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiZoomControls=0x7f01000d;
        /** <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int uiZoomGestures=0x7f01000e;
        /**  <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int useViewLifecycle=0x7f01000f;
        /**  <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int zOrderOnTop=0x7f010010;
        /** Custom state used to show whether a status for a bus departure has been passed.
         */
        public static final int state_time_passed=0x7f010011;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f090000;
        public static final int ga_reportUncaughtExceptions=0x7f090001;
    }
    public static final class color {
        public static final int background=0x7f05000a;
        /** This is the color used as the border stroke for the action bar.
         */
        public static final int common_action_bar_splitter=0x7f050009;
        /** Text color, default
         */
        public static final int common_signin_btn_dark_text_default=0x7f050000;
        /** Text color, disabled
         */
        public static final int common_signin_btn_dark_text_disabled=0x7f050002;
        /** Text color, focused
         */
        public static final int common_signin_btn_dark_text_focused=0x7f050003;
        /** Text color, pressed
         */
        public static final int common_signin_btn_dark_text_pressed=0x7f050001;
        /** Default background colour for a button.
         */
        public static final int common_signin_btn_default_background=0x7f050008;
        /** Text color, default
         */
        public static final int common_signin_btn_light_text_default=0x7f050004;
        /** Text color, disabled
         */
        public static final int common_signin_btn_light_text_disabled=0x7f050006;
        /** Text color, focused
         */
        public static final int common_signin_btn_light_text_focused=0x7f050007;
        /** Text color, pressed
         */
        public static final int common_signin_btn_light_text_pressed=0x7f050005;
        public static final int common_signin_btn_text_dark=0x7f05000b;
        public static final int common_signin_btn_text_light=0x7f05000c;
    }
    public static final class drawable {
        public static final int blue_btn=0x7f020000;
        public static final int bus=0x7f020001;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_dark=0x7f020002;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_disabled_dark=0x7f020003;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020004;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020005;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_disabled_light=0x7f020006;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_focus_dark=0x7f020007;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_focus_light=0x7f020008;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_light=0x7f020009;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_normal_dark=0x7f02000a;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_normal_light=0x7f02000b;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000c;
        /** Sign in button icon
         */
        public static final int common_signin_btn_icon_pressed_light=0x7f02000d;
        public static final int common_signin_btn_text_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000f;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020010;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020011;
        public static final int common_signin_btn_text_disabled_light=0x7f020012;
        public static final int common_signin_btn_text_focus_dark=0x7f020013;
        public static final int common_signin_btn_text_focus_light=0x7f020014;
        public static final int common_signin_btn_text_light=0x7f020015;
        public static final int common_signin_btn_text_normal_dark=0x7f020016;
        public static final int common_signin_btn_text_normal_light=0x7f020017;
        public static final int common_signin_btn_text_pressed_dark=0x7f020018;
        public static final int common_signin_btn_text_pressed_light=0x7f020019;
        public static final int directions_icon=0x7f02001a;
        public static final int fav=0x7f02001b;
        public static final int favourite_stops_background=0x7f02001c;
        public static final int grt_launcher=0x7f02001d;
        public static final int grt_logo=0x7f02001e;
        public static final int grtgoogleplay=0x7f02001f;
        public static final int ic_plusone_medium_off_client=0x7f020020;
        public static final int ic_plusone_small_off_client=0x7f020021;
        public static final int ic_plusone_standard_off_client=0x7f020022;
        public static final int ic_plusone_tall_off_client=0x7f020023;
        public static final int info=0x7f020024;
        public static final int maps=0x7f020025;
        public static final int marker=0x7f020026;
        public static final int marker_normal=0x7f020027;
        public static final int marker_normal_small=0x7f020028;
        public static final int marker_selected=0x7f020029;
        public static final int marker_selected_small=0x7f02002a;
        public static final int marker_small=0x7f02002b;
        public static final int route_id_background=0x7f02002c;
        public static final int spinner_background=0x7f02002d;
        public static final int times_list_background=0x7f02002e;
        public static final int twitter_2=0x7f02002f;
        public static final int zoom=0x7f020030;
        public static final int zoom32=0x7f020031;
    }
    public static final class id {
        public static final int about=0x7f060015;
        public static final int fav_banner_ad=0x7f06000e;
        public static final int favorites=0x7f060013;
        public static final int favourite_star=0x7f060026;
        public static final int favourite_stops_list=0x7f06000d;
        public static final int friday_button=0x7f06001f;
        public static final int grtLogo=0x7f06000f;
        public static final int grtMapView=0x7f060017;
        public static final int hybrid=0x7f060004;
        public static final int id_days_running=0x7f06002e;
        public static final int id_fav_1=0x7f060008;
        public static final int id_fav_2=0x7f060005;
        public static final int id_fav_route_id=0x7f060009;
        public static final int id_fav_stop_id=0x7f06000b;
        public static final int id_fav_stop_name=0x7f06000c;
        public static final int id_fav_stop_time=0x7f060006;
        public static final int id_fav_stop_time_remaining=0x7f060007;
        public static final int id_fav_trip_headsign=0x7f06000a;
        public static final int id_route=0x7f060018;
        public static final int id_stop_time=0x7f06002d;
        public static final int id_time_remaining=0x7f06002f;
        public static final int location_search_container=0x7f060030;
        public static final int mapFrame=0x7f060016;
        public static final int map_fragment=0x7f060023;
        public static final int monday_button=0x7f06001b;
        public static final int my_location=0x7f060031;
        public static final int none=0x7f060000;
        public static final int normal=0x7f060001;
        public static final int open_stops_lookup=0x7f060024;
        public static final int routeSpinner=0x7f060022;
        public static final int route_id=0x7f06002b;
        public static final int routes_dialog_list_view=0x7f060019;
        public static final int satellite=0x7f060002;
        public static final int saturday_button=0x7f060020;
        public static final int schedules=0x7f060010;
        public static final int search_stop_id=0x7f060037;
        public static final int search_stop_name=0x7f060034;
        public static final int searchresult_stopid=0x7f060028;
        public static final int searchresult_stopname=0x7f060029;
        public static final int searchresults_listview=0x7f06002a;
        public static final int stop_name_title=0x7f060025;
        public static final int stop_search=0x7f060032;
        public static final int stop_times_list=0x7f060027;
        public static final int stoplookup=0x7f060011;
        public static final int stops_banner_ad=0x7f060035;
        public static final int stops_map_fragment=0x7f060036;
        public static final int sunday_button=0x7f060021;
        public static final int terrain=0x7f060003;
        public static final int thursday_button=0x7f06001e;
        public static final int trip_headsign=0x7f06002c;
        public static final int tripplanner=0x7f060012;
        public static final int tuesday_button=0x7f06001c;
        public static final int tweet_created_at=0x7f060038;
        public static final int tweet_description=0x7f060039;
        public static final int twitter=0x7f060014;
        public static final int twitter_banner_ad=0x7f06003c;
        public static final int twitter_button=0x7f06003a;
        public static final int twitterlistview=0x7f06003b;
        public static final int upcoming_buses=0x7f060033;
        public static final int wednesday_button=0x7f06001d;
        public static final int weekdays_radio_group=0x7f06001a;
    }
    public static final class integer {
        public static final int databaseversion=0x7f080001;
        /** SDK Internal Key defining the version required to use Google Play Services.
         */
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int favourite=0x7f030001;
        public static final int favourite_stops=0x7f030002;
        public static final int main=0x7f030003;
        public static final int map=0x7f030004;
        public static final int progress_bar=0x7f030005;
        public static final int route=0x7f030006;
        public static final int routes_dialog=0x7f030007;
        public static final int routes_fragment_activity=0x7f030008;
        public static final int searchresult=0x7f030009;
        public static final int searchresults_dialog=0x7f03000a;
        public static final int spinner=0x7f03000b;
        public static final int stop_time=0x7f03000c;
        public static final int stops_fragment_activity=0x7f03000d;
        public static final int stops_search_layout=0x7f03000e;
        public static final int tweet=0x7f03000f;
        public static final int twitterfeed=0x7f030010;
    }
    public static final class string {
        public static final int auth_client_needs_enabling_title=0x7f070015;
        /** This text is shown as the title of a dialog when the Google Play APK
         does not exist.
         */
        public static final int auth_client_needs_installation_title=0x7f070016;
        /** This text is shown as the title of a dialog when the Google Play APK
         needs to be updated.
         */
        public static final int auth_client_needs_update_title=0x7f070017;
        public static final int auth_client_play_services_err_notification_msg=0x7f070018;
        public static final int auth_client_requested_by_msg=0x7f070019;
        /** This text is shown as the title of a dialog when the Google Play APK
         * malfunctions and must be reinstalled from scratch.
         */
        public static final int auth_client_using_bad_version_title=0x7f070014;
        /** This is shown as the button text to enable a disabled service when Google Play Services is missing. Clicking this button prompts the user to enable the disabled service on the device.
         */
        public static final int common_google_play_services_enable_button=0x7f070006;
        /** This is shown as the string to describe the notifications displayed when a service on the device must be enabled. DO NOT ALTER this variable name to avoid build errors.
         */
        public static final int common_google_play_services_enable_text=0x7f070005;
        /** This is a Notification string ... phone and tablet both. This is shown when various Google Play Services features must be enabled on the device to use those features. It asks the user to take this action to enable a feature on the device.
         */
        public static final int common_google_play_services_enable_title=0x7f070004;
        /** This is shown as the button text to install Google Play Services. This is a button shown when Google Play Services is missing. Clicking this button prompts the user to install Google Play Services to the device.
         */
        public static final int common_google_play_services_install_button=0x7f070003;
        /** This is shown as the string to describe the notifications displayed when Google Play Services needs to be installed on the phone. DO NOT ALTER this variable name to avoid build errors.
         */
        public static final int common_google_play_services_install_text_phone=0x7f070001;
        /** This is shown as the string to describe the notifications displayed when Google Play Services needs to be installed on the tablet. DO NOT ALTER this variable name to avoid build errors.
         */
        public static final int common_google_play_services_install_text_tablet=0x7f070002;
        /** This is a Notification string ... phone and tablet both. This is shown when Play Services is missing on the device, and the Google Play Services API is attempting to connect to the service to access its features. It asks the user to install the services to enable this feature.
         */
        public static final int common_google_play_services_install_title=0x7f070000;
        public static final int common_google_play_services_invalid_account_text=0x7f07000c;
        public static final int common_google_play_services_invalid_account_title=0x7f07000b;
        /** Generic error message shown in dialog when the user gets disconnected.
         */
        public static final int common_google_play_services_network_error_text=0x7f07000a;
        /** Generic error message title shown in dialog when the user gets disconnected from the network.
         */
        public static final int common_google_play_services_network_error_title=0x7f070009;
        /** Unknown issue in Google Play Services.
         */
        public static final int common_google_play_services_unknown_issue=0x7f07000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f070010;
        public static final int common_google_play_services_unsupported_text=0x7f07000f;
        /** This is shown as the title to describe the notifications displayed when Google Play Services needs to be re-updated, but it is also so old that it cannot be updated anymore. DO NOT ALTER this variable name to avoid build errors.
         */
        public static final int common_google_play_services_unsupported_title=0x7f07000e;
        /** This is shown as the button text to update Google Play Services. This is a button shown when Google Play Services is out of date or otherwise broken. Clicking this button prompts the user to update Google Play Services to fix this situation.
         */
        public static final int common_google_play_services_update_button=0x7f070011;
        /** This is shown as the string to describe the notifications displayed when Google Play Services needs to be updated on the tablet or phone. DO NOT ALTER this variable name to avoid build errors.
         */
        public static final int common_google_play_services_update_text=0x7f070008;
        /** This is a Notification string ... phone and tablet both. This is shown when the version of Play Services in the device is out of date. It asks the user to update the services in order to use all the features that the Google Play Services API allows.
         */
        public static final int common_google_play_services_update_title=0x7f070007;
        /** Text on the signin button
         */
        public static final int common_signin_button_text=0x7f070012;
        /** Text on the signin button
         */
        public static final int common_signin_button_text_long=0x7f070013;
        public static final int descDevelopedBy=0x7f070027;
        public static final int descDisclaimer=0x7f070029;
        public static final int descValidity=0x7f07002b;
        /** The tracking ID for Google Analytics
         */
        public static final int ga_trackingId=0x7f07001a;
        public static final int grtLogoDescription=0x7f070023;
        public static final int main_activity_label=0x7f07001b;
        public static final int map_activity_label=0x7f07001c;
        /** Map API debug key
         */
        public static final int map_api_debug_key=0x7f07002d;
        /** Map API release key
         */
        public static final int map_api_release_key=0x7f07002c;
        public static final int stop_search_desc=0x7f070024;
        public static final int stop_search_hint=0x7f070025;
        public static final int titleAbout=0x7f070020;
        public static final int titleDevelopedBy=0x7f070026;
        public static final int titleDisclaimer=0x7f070028;
        public static final int titleFavorites=0x7f07001e;
        public static final int titleSchedules=0x7f07001d;
        public static final int titleStopLookup=0x7f07001f;
        public static final int titleTripPlanner=0x7f070022;
        public static final int titleTwitter=0x7f070021;
        public static final int titleValidity=0x7f07002a;
    }
    public static final class style {
        /** Normal text in a button
         */
        public static final int ButtonText=0x7f0a0000;
        /** Route text within the favourite stops card view.
         */
        public static final int FavRouteText=0x7f0a0002;
        /** Text within the favourite stops card view.
         */
        public static final int FavStopText=0x7f0a0003;
        /** Time text within the favourite stops card view.
         */
        public static final int FavStopTimeText=0x7f0a0004;
        /** Base style for the application.
         */
        public static final int GrtTheme=0x7f0a0005;
        /** Normal text in a spinner
         */
        public static final int SpinnerText=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character..
          
          @attr name com.dorvevia.R.styleable#AdsAttrs_adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
          <p>At least one ad size must be defined.
          
          @attr name com.dorvevia.R.styleable#AdsAttrs_adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character..
          
          @attr name com.dorvevia.R.styleable#AdsAttrs_adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a DepartureTimeState.
             Includes state_time_passed.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #DepartureTimeState_state_time_passed com.dorvevia:state_time_passed}</code></td><td> Custom state used to show whether a status for a bus departure has been passed.</td></tr>
         </table>
         @see #DepartureTimeState_state_time_passed
         */
        public static final int[] DepartureTimeState = {
            0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#state_time_passed}
          attribute's value can be found in the {@link #DepartureTimeState} array.

          
          @attr name com.dorvevia.R.styleable#DepartureTimeState_state_time_passed
        */
        public static final int DepartureTimeState_state_time_passed = 0;
        /** Attributes that can be used with a MapFragment.
             These include the Google Maps API camera controls, map type,
             compass button, and zoom controls.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #MapAttrs_cameraBearing com.dorvevia:cameraBearing}</code></td><td> Must be float.</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTargetLat com.dorvevia:cameraTargetLat}</code></td><td> Must be float.</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTargetLng com.dorvevia:cameraTargetLng}</code></td><td> Must be float.</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraTilt com.dorvevia:cameraTilt}</code></td><td> Must be float.</td></tr>
         <tr><td><code>{@link #MapAttrs_cameraZoom com.dorvevia:cameraZoom}</code></td><td> Must be float.</td></tr>
         <tr><td><code>{@link #MapAttrs_mapType com.dorvevia:mapType}</code></td><td> Must be one of the following constant values.</td></tr>
         <tr><td><code>{@link #MapAttrs_uiCompass com.dorvevia:uiCompass}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         <tr><td><code>{@link #MapAttrs_uiRotateGestures com.dorvevia:uiRotateGestures}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         <tr><td><code>{@link #MapAttrs_uiScrollGestures com.dorvevia:uiScrollGestures}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         <tr><td><code>{@link #MapAttrs_uiTiltGestures com.dorvevia:uiTiltGestures}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         <tr><td><code>{@link #MapAttrs_uiZoomControls com.dorvevia:uiZoomControls}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         <tr><td><code>{@link #MapAttrs_uiZoomGestures com.dorvevia:uiZoomGestures}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         <tr><td><code>{@link #MapAttrs_useViewLifecycle com.dorvevia:useViewLifecycle}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         <tr><td><code>{@link #MapAttrs_zOrderOnTop com.dorvevia:zOrderOnTop}</code></td><td> Must be boolean value, either "<code>true</code>" or "<code>false</code>".</td></tr>
         </table>
         @see #MapAttrs_cameraBearing
         @see #MapAttrs_cameraTargetLat
         @see #MapAttrs_cameraTargetLng
         @see #MapAttrs_cameraTilt
         @see #MapAttrs_cameraZoom
         @see #MapAttrs_mapType
         @see #MapAttrs_uiCompass
         @see #MapAttrs_uiRotateGestures
         @see #MapAttrs_uiScrollGestures
         @see #MapAttrs_uiTiltGestures
         @see #MapAttrs_uiZoomControls
         @see #MapAttrs_uiZoomGestures
         @see #MapAttrs_useViewLifecycle
         @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be float.
          @attr name com.dorvevia.R.styleable#MapAttrs_cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be float.
          @attr name com.dorvevia.R.styleable#MapAttrs_cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be float.
          @attr name com.dorvevia.R.styleable#MapAttrs_cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be float.
          @attr name com.dorvevia.R.styleable#MapAttrs_cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be float.
          @attr name com.dorvevia.R.styleable#MapAttrs_cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be one of the following constant values.</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>none</code></td><td>0</td><td>No base map tiles</td></tr>
          <tr><td><code>normal</code></td><td>1</td><td>Normal map tiles</td></tr>
          <tr><td><code>satellite</code></td><td>2</td><td>Satellite imagery</td></tr>
          <tr><td><code>terrain</code></td><td>3</td><td>Terrain map tiles</td></tr>
          <tr><td><code>hybrid</code></td><td>4</td><td>Satellite imagery with roads and labels</td></tr>
          </table>
          @attr name com.dorvevia.R.styleable#MapAttrs_mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.dorvevia.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.

          <p>Must be boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name com.dorvevia.R.styleable#MapAttrs_zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    };
    public static final class xml {
        public static final int stop_searchable=0x7f040000;
    }
}
