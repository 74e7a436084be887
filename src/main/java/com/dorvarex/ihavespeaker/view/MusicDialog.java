/*
 * Shows one music item as a dialog with a centre image and four satellite images that slide out
 * from it by translation animations. onCreate reads musicInfo at once, so setMusicInfo must be
 * called before the dialog is shown. img1 swaps between two favourite icons according to
 * MusicUtils.mFavoriteHashmap and reports the song's _id through the optional callback. The
 * isexpan flag records whether the satellites are out, and the centre image's click handler reads
 * it to choose between fanning them out and pulling them back. Pulling them back also dismisses
 * the dialog.
 */
package com.dorvarex.ihavespeaker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvarex.ihavespeaker.R;
import com.dorvarex.ihavespeaker.model.MusicInfo;
import com.dorvarex.ihavespeaker.util.MusicUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * The satellites are animated through nineoldandroids' ViewPropertyAnimator, which sets
 * translation offsets relative to each view's layout position.
 */
public class MusicDialog extends Dialog {
	/**
	 * Read in onCreate for its data key and its _id, so it must be non-null by then or onCreate
	 * throws.
	 */
	private MusicInfo musicInfo;
	private ImageView img;
	private ImageView img1;

	private ImageView img2;
	private ImageView img3;

	private ImageView img4;
	private OnFavoriteCallback onFavoriteCallback;
	Context context;
	/**
	 * Selects a branch in the animation switches: 0, 1, or any other value for the default branch.
	 */
	private int type = 2;
	/**
	 * Distance in pixels that each satellite travels from its rest position; every offset below is
	 * derived from it.
	 */
	private int bRadius = 100;

	/**
	 * True while the satellites sit at their fanned-out offsets; the centre-image handler flips it
	 * after each expand or collapse.
	 */
	private boolean isexpan = true;

	/**
	 * Dismisses at once and does not wait for any running animation to finish.
	 */
	public void MusicDialogClose() {
		dismiss();
	}

	public MusicDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MusicDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only the MusicInfo is stored.
	 */
	public void setMusicInfo(MusicInfo musicInfo, int from) {
		this.musicInfo = musicInfo;
	}

	/**
	 * Fired when img1 is tapped, with the song's _id as the argument.
	 */
	public interface OnFavoriteCallback {
		void onDismiss(int index);
	}

	public void setOnFavoriteCallback(OnFavoriteCallback onFavoriteCallback) {
		this.onFavoriteCallback = onFavoriteCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_dialog);
		
		img = (ImageView) findViewById(R.id.img);

		img1 = (ImageView) findViewById(R.id.img1);
		// The initial icon shows the marked state when musicInfo.data is already a key in the
		// favourites map.
		if (MusicUtils.mFavoriteHashmap.containsKey(musicInfo.data)) {
			img1.setImageResource(R.drawable.btn_favoitec);
		}
		// The icon is chosen from the map's state before the tap: a present key shows the unmarked
		// icon, and an absent key shows the marked one. This handler never changes the map itself.
		img1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (MusicUtils.mFavoriteHashmap
								.containsKey(musicInfo.data)) {
							img1.setImageResource(R.drawable.btn_favoite);
						} else {
							img1.setImageResource(R.drawable.btn_favoitec);
						}
						if (onFavoriteCallback != null) {
							onFavoriteCallback.onDismiss(musicInfo._id);
						}
					}
				});

		img2 = (ImageView) findViewById(R.id.img2);

		img3 = (ImageView) findViewById(R.id.img3);

		img4 = (ImageView) findViewById(R.id.img4);

		// Satellites are made visible first so the fan-out animation below can be seen.
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		img3.setVisibility(View.VISIBLE);
		img4.setVisibility(View.VISIBLE);
		// With bRadius 100 the offsets form four points on a circle of radius 100 around each rest
		// position: up, down, lower-left and upper-left.
		switch (type) {
		case 0:
			// img1 moves straight up by 100.
			ViewPropertyAnimator.animate(img1).translationY(-bRadius)
					.setDuration(1000);
			// img2 goes to x = -100·cos60° = -50 and y = 100·sin60° ≈ 86.6, the lower-left point
			// on the circle.
			ViewPropertyAnimator
					.animate(img2)
					.translationX((float) (-bRadius * Math.cos(Math
							.toRadians(60))))
					.translationY((float) (bRadius * Math.sin(Math
							.toRadians(60)))).setDuration(1000);
			// img3 mirrors img2 vertically: x = -50, y ≈ -86.6, the upper-left point.
			ViewPropertyAnimator
					.animate(img3)
					.translationX((float) (-bRadius * Math.cos(Math
							.toRadians(60))))
					.translationY((float) (-bRadius * Math.sin(Math
							.toRadians(60)))).setDuration(1000);
			// img4 moves straight down by 100.
			ViewPropertyAnimator.animate(img4).translationY(bRadius)
					.setDuration(1000);
			break;

		case 1:
			ViewPropertyAnimator.animate(img1).translationY(-bRadius)
					.setDuration(1000);
			ViewPropertyAnimator
					.animate(img2)
					.translationX((float) (-bRadius * Math.cos(Math
							.toRadians(60))))
					.translationY((float) (bRadius * Math.sin(Math
							.toRadians(60)))).setDuration(1000);
			ViewPropertyAnimator
					.animate(img3)
					.translationX((float) (-bRadius * Math.cos(Math
							.toRadians(60))))
					.translationY((float) (-bRadius * Math.sin(Math
							.toRadians(60)))).setDuration(1000);
			ViewPropertyAnimator.animate(img4).translationY(bRadius)
					.setDuration(1000);
			break;

		default:
			ViewPropertyAnimator.animate(img1).translationY(-bRadius)
					.setDuration(1000);
			ViewPropertyAnimator
					.animate(img2)
					.translationX((float) (-bRadius * Math.cos(Math
							.toRadians(60))))
					.translationY((float) (bRadius * Math.sin(Math
							.toRadians(60)))).setDuration(1000);
			ViewPropertyAnimator
					.animate(img3)
					.translationX((float) (-bRadius * Math.cos(Math
							.toRadians(60))))
					.translationY((float) (-bRadius * Math.sin(Math
							.toRadians(60)))).setDuration(1000);
			ViewPropertyAnimator.animate(img4).translationY(bRadius)
					.setDuration(1000);
			break;
		}
		// The satellites are now moving outward, so the next tap on the centre image takes the
		// collapse branch.
		isexpan = true;

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapsed state: hide the centre image and fan the satellites out again.
				if (!isexpan) {
					img.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					img4.setVisibility(View.VISIBLE);
					switch (type) {
					case 0:
						ViewPropertyAnimator.animate(img1)
								.translationY(-bRadius).setDuration(1000);
						ViewPropertyAnimator
								.animate(img2)
								.translationX(
										(float) (-bRadius * Math.cos(Math
												.toRadians(60))))
								.translationY(
										(float) (bRadius * Math.sin(Math
												.toRadians(60))))
								.setDuration(1000);
						ViewPropertyAnimator
								.animate(img3)
								.translationX(
										(float) (-bRadius * Math.cos(Math
												.toRadians(60))))
								.translationY(
										(float) (-bRadius * Math.sin(Math
												.toRadians(60))))
								.setDuration(1000);
						// All four animations last 1000 ms, so only img4 carries the end listener;
						// when it fires, the visibility of every view is set again.
						ViewPropertyAnimator.animate(img4)
								.translationY(bRadius).setDuration(1000)
								.setListener(new AnimatorListenerAdapter() {

									@Override
									public void onAnimationEnd(Animator animator) {
										img1.setVisibility(View.VISIBLE);
										img2.setVisibility(View.VISIBLE);
										img3.setVisibility(View.VISIBLE);
										img4.setVisibility(View.VISIBLE);
										img.setVisibility(View.GONE);
									}
								});
						break;

					case 1:
						ViewPropertyAnimator.animate(img1)
								.translationY(-bRadius).setDuration(1000);
						ViewPropertyAnimator
								.animate(img2)
								.translationX(
										(float) (-bRadius * Math.cos(Math
												.toRadians(60))))
								.translationY(
										(float) (bRadius * Math.sin(Math
												.toRadians(60))))
								.setDuration(1000);
						ViewPropertyAnimator
								.animate(img3)
								.translationX(
										(float) (-bRadius * Math.cos(Math
												.toRadians(60))))
								.translationY(
										(float) (-bRadius * Math.sin(Math
												.toRadians(60))))
								.setDuration(1000);
						ViewPropertyAnimator.animate(img4)
								.translationY(bRadius).setDuration(1000)
								.setListener(new AnimatorListenerAdapter() {

									@Override
									public void onAnimationEnd(Animator animator) {
										img1.setVisibility(View.VISIBLE);
										img2.setVisibility(View.VISIBLE);
										img3.setVisibility(View.VISIBLE);
										img4.setVisibility(View.VISIBLE);
										img.setVisibility(View.GONE);
									}
								});
						break;

					default:
						ViewPropertyAnimator.animate(img1)
								.translationY(-bRadius).setDuration(1000);
						ViewPropertyAnimator
								.animate(img2)
								.translationX(
										(float) (-bRadius * Math.cos(Math
												.toRadians(60))))
								.translationY(
										(float) (bRadius * Math.sin(Math
												.toRadians(60))))
								.setDuration(1000);
						ViewPropertyAnimator
								.animate(img3)
								.translationX(
										(float) (-bRadius * Math.cos(Math
												.toRadians(60))))
								.translationY(
										(float) (-bRadius * Math.sin(Math
												.toRadians(60))))
								.setDuration(1000);
						ViewPropertyAnimator.animate(img4)
								.translationY(bRadius).setDuration(1000)
								.setListener(new AnimatorListenerAdapter() {

									@Override
									public void onAnimationEnd(Animator animator) {
										img1.setVisibility(View.VISIBLE);
										img2.setVisibility(View.VISIBLE);
										img3.setVisibility(View.VISIBLE);
										img4.setVisibility(View.VISIBLE);
										img.setVisibility(View.GONE);
									}
								});
						break;
					}
					// Flips the flag to true, so the next tap collapses.
					isexpan = isexpan ? false : true;

				} else {
					// Expanded state: hide the centre image and slide every satellite back to a
					// zero offset.
					img.setVisibility(View.GONE);
					switch (type) {
					case 0:
						ViewPropertyAnimator.animate(img1)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator
								.animate(img2)
								.translationX(0)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator
								.animate(img3)
								.translationX(0)
								.translationY(0).setDuration(1000);
						// When img4 reaches zero the satellites become INVISIBLE, which keeps
						// their layout space, and the centre image is shown again.
						ViewPropertyAnimator.animate(img4)
								.translationY(0).setDuration(1000)
								.setListener(new AnimatorListenerAdapter() {

									@Override
									public void onAnimationEnd(Animator animator) {
										img1.setVisibility(View.INVISIBLE);
										img2.setVisibility(View.INVISIBLE);
										img3.setVisibility(View.INVISIBLE);
										img4.setVisibility(View.INVISIBLE);
										img.setVisibility(View.VISIBLE);
									}
								});
						break;

					case 1:
						ViewPropertyAnimator.animate(img1)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator
								.animate(img2)
								.translationX(0)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator
								.animate(img3)
								.translationX(0)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator.animate(img4)
								.translationY(0).setDuration(1000)
								.setListener(new AnimatorListenerAdapter() {

									@Override
									public void onAnimationEnd(Animator animator) {
										img1.setVisibility(View.INVISIBLE);
										img2.setVisibility(View.INVISIBLE);
										img3.setVisibility(View.INVISIBLE);
										img4.setVisibility(View.INVISIBLE);
										img.setVisibility(View.VISIBLE);
									}
								});
						break;

					default:
						ViewPropertyAnimator.animate(img1)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator
								.animate(img2)
								.translationX(0)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator
								.animate(img3)
								.translationX(0)
								.translationY(0).setDuration(1000);
						ViewPropertyAnimator.animate(img4)
								.translationY(0).setDuration(1000)
								.setListener(new AnimatorListenerAdapter() {

									@Override
									public void onAnimationEnd(Animator animator) {
										img1.setVisibility(View.INVISIBLE);
										img2.setVisibility(View.INVISIBLE);
										img3.setVisibility(View.INVISIBLE);
										img4.setVisibility(View.INVISIBLE);
										img.setVisibility(View.VISIBLE);
									}
								});
						break;
					}

					// Flips the flag to false, so a later tap would expand again.
					isexpan = isexpan ? false : true;
					// Dismissal starts right after the collapse animations begin, so they and the
					// end listener run while the dialog is closing.
					MusicDialogClose();
				}
			}
		});
	}
}
