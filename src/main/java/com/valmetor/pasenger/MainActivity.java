/*
 * Entry screen that injects preference and service helpers and, when the stored app version is
 * missing or differs, checks the log, www and error paths. A button press then starts the web
 * server through the service helper. The current version is saved on every create, so the path
 * checks run again only after the version changes.
 */
package com.valmetor.pasenger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valmetor.pasenger.velvono.R;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;

import org.velvoNo.helper.IPreferenceHelper;
import org.velvoNo.helper.IServiceHelper;
import org.velvoNo.helper.PreferenceHelper;
import org.velvoNo.util.FilesChecker;

import roboguice.RoboGuice;

public class MainActivity extends Activity {

    @Inject
    private PreferenceHelper mPreferenceHelper;
    @Inject
    private IPreferenceHelper mPreferences;
    @Inject
    protected IServiceHelper serviceHelper; // WebServerService Connector Helper

    private Button mStartServerBtn; // 开启服务按钮
    @Inject
    @Named("appVersionName")
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Injection comes before super.onCreate, so the injected fields are filled before anything
        // else in this method uses them.
        Injector injector = RoboGuice.getBaseApplicationInjector((Application) getApplicationContext());
        injector.injectMembers(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mStartServerBtn = (Button) findViewById(R.id.start_server);

        // 验证文件

        final String previousVersion =  mPreferences.getPreviousVersion();
        // A missing stored version, one shorter than four characters, or a different one triggers
        // the checks; for example, stored "1.2.0" against current "1.3.0" runs all three.
        if(previousVersion == null || previousVersion.length() < 4 || !version.equals(previousVersion)) {
            FilesChecker.checkLogPath(mPreferences.getLogPath(),null);
            FilesChecker.checkWwwPath(mPreferences.getWwwPath(),null);
            FilesChecker.checkErrorPath(mPreferences.getErrorPath(),null);
        }
        mPreferences.setPreviousVersion(version);

        // 单击事件,开启WebServer
        mStartServerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(MainActivity.this, "启动服务...",Toast.LENGTH_SHORT).show();

                // startServer runs inside the Runnable handed to connect, not directly, so it
                // waits until the helper invokes that Runnable. A RemoteException is only printed,
                // and the second toast is then skipped.
                serviceHelper.connect(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serviceHelper.startServer(mPreferenceHelper.getServerParameters());
                            Toast.makeText(MainActivity.this,
                                    "Autostart ServDorid.web: System boot completed",
                                    Toast.LENGTH_SHORT).show();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }

}
