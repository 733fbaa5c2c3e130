/*
 * Splash screen: it reloads the shared CentralManager data, fades in the logo, and when the
 * animation ends it opens the device search screen and closes itself.
 */
package com.zennolor.avc.diga.theaterremote2014.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zennolor.avc.diga.theaterremote2014.R;
import com.zennolor.avc.diga.theaterremote2014.core.CentralManager;

public class TheaterRemoteActivity extends RootActivity implements
			Animation.AnimationListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // データ初期化
        CentralManager.getInstance().reload(this);
        
        // アニメーション開始
        ImageView iv = (ImageView)findViewById(R.id.splash_logo);
        // The listener is attached before the animation starts, so the end callback that drives
        // the move to the search screen reaches this activity.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.logo_fadein);
        anim.setAnimationListener(this);
        iv.startAnimation(anim);
    }

	// --------------------------------------
	// アニメーションイベント
	// --------------------------------------
	public void onAnimationEnd(Animation animation) {
		// 検索画面へ遷移
		Intent intent = new Intent(this, SearchDeviceActivity.class);
		// Started before finish, so the search screen takes the place of the splash.
		startActivity(intent);
		finish();	// Activityを終了(戻るで終了しない)
	}

	public void onAnimationRepeat(Animation animation) {}

	public void onAnimationStart(Animation animation) {}

}
