/*
 * Static resource tables for the picker menus: overlay categories with their full images and
 * thumbnails, frames with their thumbnails, and small arrays for sub-navigation backgrounds and
 * edit buttons. The tables hold only drawable ids and labels, and they line up index by index: a
 * category or frame index picks matching entries across the related arrays.
 */
package com.dalmevik.android.picturizr;

public class OverlayContainer {

	static int[] downloadCategoriesArray = { R.drawable.btn_overlaydownload };

	/**
	 * Nine category labels. Label i names row i of both overlay tables.
	 */
	static String[] overlayCategoriesText = { "Eyebrows", "Eyes",
			"Facial Hair", "Glasses", "Goofy", "Hair", "Hats", "Mouths",
			"Noses" };

	/**
	 * One row per category, in label order. Row lengths vary from 2 (noses) to 10 (eyebrows,
	 * hats), so a column index is valid only within its own row.
	 */
	static int[][] overlayImageArray = {
			{ R.drawable.caterpillar_left, R.drawable.caterpillar_right,
					R.drawable.concave_left, R.drawable.concave_right,
					R.drawable.furrowed_left, R.drawable.furrowed_right,
					R.drawable.painted_left, R.drawable.painted_right,
					R.drawable.pointy_left, R.drawable.pointy_right },
			{ R.drawable.cat_eye_left, R.drawable.cat_eye_right,
					R.drawable.eye1_left, R.drawable.eye1_right,
					R.drawable.eyes_bugeyes2_left,
					R.drawable.eyes_bugeyes2_right, R.drawable.gecko_left,
					R.drawable.gecko_right },
			{ R.drawable.beard, R.drawable.biblical, R.drawable.handlebar,
					R.drawable.mustache, R.drawable.scraggle, R.drawable.zoro },
			{ R.drawable.glasses_3d, R.drawable.glasses_cateyes,
					R.drawable.glasses_chic, R.drawable.glasses_elvis,
					R.drawable.glasses_hippie },
			{ R.drawable.arrow_left, R.drawable.arrow_right,
					R.drawable.black_eye, R.drawable.black_tooth,
					R.drawable.disguise, R.drawable.pimple },
			{ R.drawable.bald, R.drawable.clown_hair, R.drawable.green_punk,
					R.drawable.pink, R.drawable.purplepunk },
			{ R.drawable.cowboy, R.drawable.flathat_lolz,
					R.drawable.flathat_noob, R.drawable.flathat_pwned,
					R.drawable.flathat_werd, R.drawable.flathat_white_lolz,
					R.drawable.flathat_white_noob,
					R.drawable.flathat_white_pwned,
					R.drawable.flathat_white_werd, R.drawable.viking_helmet },
			{ R.drawable.grill_mouth, R.drawable.jagged_teeth,
					R.drawable.mustache_mouth, R.drawable.pirate_mouth,
					R.drawable.sexyvampire, R.drawable.sparta,
					R.drawable.tongue_ring, R.drawable.ugly },
			{ R.drawable.clown_nose, R.drawable.pig } };

	/**
	 * Each thumbnail sits at the same row and column as its full image. When entries are added or
	 * removed, every row must keep the same length and order as the image table.
	 */
	static int[][] overlayThumbnailArray = {
			{ R.drawable.th_caterpillar_left, R.drawable.th_caterpillar_right,
					R.drawable.th_concave_left, R.drawable.th_concave_right,
					R.drawable.th_furrowed_left, R.drawable.th_furrowed_right,
					R.drawable.th_painted_left, R.drawable.th_painted_right,
					R.drawable.th_pointy_left, R.drawable.th_pointy_right },
			{ R.drawable.th_cat_eye_left, R.drawable.th_cat_eye_right,
					R.drawable.th_eye1_left, R.drawable.th_eye1_right,
					R.drawable.th_eyes_bugeyes2_left,
					R.drawable.th_eyes_bugeyes2_right,
					R.drawable.th_gecko_left, R.drawable.th_gecko_right },
			{ R.drawable.th_beard, R.drawable.th_biblical,
					R.drawable.th_handlebar, R.drawable.th_mustache,
					R.drawable.th_scraggle, R.drawable.th_zoro },
			{ R.drawable.th_glasses_3d, R.drawable.th_glasses_cateyes,
					R.drawable.th_glasses_chic, R.drawable.th_glasses_elvis,
					R.drawable.th_glasses_hippie },
			{ R.drawable.th_arrow_left, R.drawable.th_arrow_right,
					R.drawable.th_black_eye, R.drawable.th_black_tooth,
					R.drawable.th_disguise, R.drawable.th_pimple },
			{ R.drawable.th_bald, R.drawable.th_clown_hair,
					R.drawable.th_green_punk, R.drawable.th_pink,
					R.drawable.th_purplepunk },
			{ R.drawable.th_cowboy, R.drawable.th_flathat_lolz,
					R.drawable.th_flathat_noob, R.drawable.th_flathat_pwned,
					R.drawable.th_flathat_werd,
					R.drawable.th_flathat_white_lolz,
					R.drawable.th_flathat_white_noob,
					R.drawable.th_flathat_white_pwned,
					R.drawable.th_flathat_white_werd,
					R.drawable.th_viking_helmet },
			{ R.drawable.th_grill_mouth, R.drawable.th_jagged_teeth,
					R.drawable.th_mustache_mouth, R.drawable.th_pirate_mouth,
					R.drawable.th_sexyvampire, R.drawable.th_sparta,
					R.drawable.th_tongue_ring, R.drawable.th_ugly },
			{ R.drawable.th_clown_nose, R.drawable.th_pig } };

	static int[] frameSubNavArray = { R.drawable.bg_category };

	/**
	 * Frame backgrounds. Index 0 is the blank entry, which pairs with the no-frame thumbnail at
	 * index 0 of frameThumbnailArray.
	 */
	static int[] frameImageArray = { R.drawable.blank, R.drawable.concert,
			R.drawable.jail, R.drawable.motivational_poster, R.drawable.wanted };

	/**
	 * Must keep the same length and order as frameImageArray.
	 */
	static int[] frameThumbnailArray = { R.drawable.th_noframe,
			R.drawable.th_concert, R.drawable.th_jail,
			R.drawable.th_motivational_poster, R.drawable.th_wanted };

	/**
	 * The two edit sub-navigation buttons: undo all, then new photo.
	 */
	static int[] editSubNavArray = { R.drawable.btn_undo_all,
			R.drawable.btn_new_photo };

}
