/*
 * Displays a screen of information about drinking and blood alcohol content. It tints the four
 * section headers with one colour and makes three text links open web pages. Each link reads its
 * URL from a string resource and passes it to an ACTION_VIEW intent, so the system chooses the app
 * that opens it. The activity also inflates its own options menu.
 */
package dev.pririvan.menu.mainmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import dev.pririvan.gotyourbac.R;

/**
 * Activity for hosting various information about drinking and blood alcohol
 * content.
 */
public class Information extends Activity {
    private TextView bacHeader, bingeHeader, pleasureHeader, linksHeader;
    private TextView ncaddLink, cdcLink, nihLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // Set the color of the title headers
        bacHeader = (TextView) findViewById(R.id.infoBACHeader);
        bingeHeader = (TextView) findViewById(R.id.infoBingeHeader);
        pleasureHeader = (TextView) findViewById(R.id.infoPleasureZoneHeader);
        linksHeader = (TextView) findViewById(R.id.infoLinksHeader);

        // The colour is read once and shared by all four headers.
        int color = getResources().getColor(R.color.holo_blue_bright);
        bacHeader.setTextColor(color);
        bingeHeader.setTextColor(color);
        pleasureHeader.setTextColor(color);
        linksHeader.setTextColor(color);

        // Direct towards NCADD website
        ncaddLink = (TextView) findViewById(R.id.infoLinkNCADD);
        // Each of the three listeners reads its URL only when clicked, so the string resource is
        // the single place to change a link's target.
        ncaddLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.info_links_ncadd_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the URL.
                startActivity(i);
            }
        });

        // Direct towards CDC website
        cdcLink = (TextView) findViewById(R.id.infoLinkCDC);
        cdcLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.info_links_cdc_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Direct towards NIH website
        nihLink = (TextView) findViewById(R.id.infoLinkNIH);
        nihLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.info_links_nih_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.information, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }
}
