/*
 * Shows StatusHelper's log lines in a plain list built in code, one row per line.
 */
package dev.prilavo.openvpn3.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import de.blinkt.openvpn.core.StatusHelper;

import unnamed.BaseActivity;

/**
 * Lists the log lines the tunnel services reported.
 */
public class LogWindow extends BaseActivity {

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        ListView list = new ListView(this);
        // The list is a copy taken at creation, so lines logged later appear only when the screen
        // is created again.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(StatusHelper.getLogLines())));
        setContentView(list);
    }
}
