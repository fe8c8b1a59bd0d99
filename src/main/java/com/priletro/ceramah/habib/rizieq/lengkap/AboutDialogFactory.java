package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {

    /**
     * Returns a new dialog that has not been shown yet, so the caller decides when to show it. The
     * title template receives the app name as its only argument.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        // The themed wrapper is used both to inflate the layout and to build the dialog, so both
        // take their styling from AboutDialog, while string lookups still go through the plain
        // context.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView appVersion = (TextView)aboutView.findViewById(R.id.app_version);
        if (appVersion != null) {
            // The version template goes through Html.fromHtml, so markup in the string resource
            // renders as styled text. If the version lookup fails, the placeholder receives an
            // empty string.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getVersionName(context)})));
        }
        TextView appDeveloper = (TextView)aboutView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            // The bold tags only render because the formatted result passes through Html.fromHtml.
            // The view is made visible here whatever the layout sets.
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>Example Developer</b>"})));
            appDeveloper.setVisibility(View.VISIBLE);
        }
        TextView buildVersion = (TextView)aboutView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.2/336"}));
        }
        TextView appCopyright = (TextView)aboutView.findViewById(R.id.copyright);
        if (appCopyright != null) {
            appCopyright.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
        }
        View aboutSeparator = aboutView.findViewById(R.id.about_separator);
        // The separator is shown, while the three views looked up next are hidden with GONE so
        // they take no layout space.
        if (aboutSeparator != null) {
            aboutSeparator.setVisibility(View.VISIBLE);
        }
        View aboutAndromo = aboutView.findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(View.GONE);
        }
        View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }
        View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customText = (TextView)aboutView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        Analytics.isEnabled();

        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The positive button has a null listener, so tapping OK only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);

        return builder.create();
    }

    /**
     * Reads versionName for this app's own package from the package manager. If the package is not
     * found, the exception is swallowed and an empty string is returned.
     */
    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
