/*
 * Lets the user style a piece of text, then returns it to the calling activity as the path of a
 * PNG. onCreate wires each button, gallery, seek bar and the check box to listener fields. Those
 * listeners change the text view and a set of shared fields (the two gradient colors, shadow
 * color, size, offset, radius and the color-mode flags), and later listeners read these fields
 * back to redraw. The done button sets outputFile before saveTextImage renders textLayout into it,
 * so that order must hold. Dialogs go through the single dialog field, which closeDialog clears
 * before each new one is built.
 */
package com.lornenix.hdwallsappdesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.adapter.ColorAdapter;
import com.lornenix.hdwallsappdesigns.adapter.FontAdapter;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextActivity extends AdActivity {

	private String TAG = TextActivity.class.getSimpleName();

	private ImageView cancelButton, doneButton, boldFontButton, singleColorButton, multiColorButton, fontButton,
			colorButton, styleButton,inputButton;
	private TextView textView;
	private EditText commentEditText;
	private RelativeLayout textLayout;
	private AlertDialog dialog;
	private FontAdapter fontAdapter;
	private ColorAdapter colorAdapter, shadowColorAdapter;
	/**
	 * Colors are kept as the strings the color adapters return and are parsed with
	 * Color.parseColor at each use; color1 is also the flat color in solid mode.
	 */
	private String color1, color2, shadowColor;
	/**
	 * textSize feeds both setTextSize and the gradient bounds in applyTextGradient; shadowOffset
	 * is used for both the x and the y shadow offset.
	 */
	private int textSize = 30, shadowOffset = 0, shadowRadius = 0;
	private LinearLayout fontLayout, colorLayout, styleLayout;
	/**
	 * useFirstColor picks whether the color gallery writes color1 or color2; solidColor decides
	 * whether color2 is drawn at all.
	 */
	private boolean useFirstColor = true, solidColor = true;
	/**
	 * Set only by the done button, just before saveTextImage writes to it.
	 */
	File outputFile;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);
		setContentView(R.layout.activity_text);
		setActivity(this);

		cancelButton = findViewById(R.id.btn_cancel);
		doneButton = findViewById(R.id.btn_done);
		textLayout = findViewById(R.id.textviewLayout);
		textView = findViewById(R.id.textView);
		inputButton= findViewById(R.id.inputKet);

		fontButton = findViewById(R.id.btn_font);
		colorButton = findViewById(R.id.btn_textColor);
		styleButton = findViewById(R.id.btn_textStyle);

		fontLayout = findViewById(R.id.fontLayout);
		colorLayout = findViewById(R.id.colorLayout);
		styleLayout = findViewById(R.id.textStyleLayout);

		boldFontButton = findViewById(R.id.btn_normal_bold_font);
		singleColorButton = findViewById(R.id.btn_singleColor);
		multiColorButton = findViewById(R.id.btn_multiColor);

		cancelButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		inputButton.setOnClickListener(clickListener);
		fontButton.setOnClickListener(clickListener);
		colorButton.setOnClickListener(clickListener);
		styleButton.setOnClickListener(clickListener);

		boldFontButton.setOnClickListener(clickListener);
		singleColorButton.setOnClickListener(clickListener);
		multiColorButton.setOnClickListener(clickListener);

		fontAdapter = new FontAdapter(this);
		Gallery fontGallery = findViewById(R.id.fontGallery);
		fontGallery.setAdapter(fontAdapter);
		fontGallery.setOnItemClickListener(fontItemListener);

		colorAdapter = new ColorAdapter(this);
		// The starting colors come from fixed adapter positions, not from the first entry.
		color1 = colorAdapter.getItem(11);
		color2 = colorAdapter.getItem(12);
		Gallery colorGallery = findViewById(R.id.colorGallery);
		colorGallery.setAdapter(colorAdapter);
		colorGallery.setOnItemClickListener(colorItemListener);

		shadowColorAdapter = new ColorAdapter(this);
		shadowColor = shadowColorAdapter.getItem(20);
		Gallery shadowColorGallery = findViewById(R.id.shadowcolorGallery);
		shadowColorGallery.setAdapter(shadowColorAdapter);
		shadowColorGallery.setOnItemClickListener(shadowItemListener);

		SeekBar seekBar = findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		SeekBar opacitySeekBar = findViewById(R.id.textOpacitySeekBar);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
		SeekBar shadwoXYSeekBar = findViewById(R.id.shadwoXYSeekBar);
		shadwoXYSeekBar.setOnSeekBarChangeListener(seekBarListener);
		SeekBar shadowRadiosSeekBar = findViewById(R.id.shadowRadiosSeekBar);
		shadowRadiosSeekBar.setOnSeekBarChangeListener(seekBarListener);

		CheckBox checkBox = findViewById(R.id.colorCheckBox);
		checkBox.setOnClickListener(colorCheckListener);

		loadBannerAd();
		checkProcessAd(true);
	}

	private void closeDialog() {
		// Exceptions are only logged, so callers go on to build the next dialog.
		try {
			if(dialog!=null){
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.cancel();
				// Nulling the field makes a later closeDialog call do nothing and leaves the field
				// free for the next dialog.
				dialog = null;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	private String saveTextImage() {
		textLayout.setDrawingCacheEnabled(true);
		// The layout is laid out at its measured size before the drawing cache is read, so the
		// bitmap covers the whole text area; outputFile must already be set, or the stream
		// constructor throws.
		textLayout.layout(0, 0, textLayout.getMeasuredWidth(), textLayout.getMeasuredHeight());
		Bitmap bitmap = textLayout.getDrawingCache(true);
		try (FileOutputStream out = new FileOutputStream(outputFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppUtils.registerFile(getActivity(), outputFile);
		Logger.logDebug(TAG, "text_path:"+outputFile.getAbsolutePath());
		return outputFile.getAbsolutePath();
	}

	private void hideToolPanels() {
		// / hide all layout
		styleLayout.setVisibility(View.GONE);
		fontLayout.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		// / set all ic to normal
		fontButton.setImageResource(R.drawable.btn_text_style);
		colorButton.setImageResource(R.drawable.btn_paint);
		styleButton.setImageResource(R.drawable.btn_text_glow);
	}

	private void showFontStyleDialog() {
		try {
			closeDialog();
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.titlefontstyle);
			builder.setCancelable(true);
			// Position 1 applies bold, 2 italic and 3 bold italic on top of the current typeface,
			// so the family picked in the font gallery is kept; any other position takes the plain
			// branch.
			builder.setItems(R.array.FontStyle, (dialog, which) -> {
				if (which == 3) {
					textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
					textView.invalidate();
				} else if (which == 2) {
					textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
					textView.invalidate();
				} else if (which == 1) {
					textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
					textView.invalidate();
				} else {
					// The plain face of the current family; the current face may be bold or italic.
					textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
					textView.invalidate();
				}
			});
			dialog = builder.create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Fills the text with a vertical gradient from color1 to color2.
	 */
	public void applyTextGradient(String color1, String color2) {
		// The gradient runs top to bottom from y = textSize to y = 2 × textSize, and CLAMP paints
		// everything above the start in color1 and below the end in color2. For example, with
		// textSize 30 the blend spans y 30 to 60. Passing the same color twice gives a flat fill,
		// which is how solid mode is drawn.
		textView.getPaint().setShader(
				new LinearGradient(0, textSize, 0, textSize * 2, new int[] { Color.parseColor(color1), Color.parseColor(color2) },
						new float[] { 0, 1 }, Shader.TileMode.CLAMP));
		textView.getPaint().setStrokeWidth((float) 5.0);
		textView.invalidate();
	}

	private void showTextInputDialog(final String strText) {
		try {
			closeDialog();
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.title_enter_text);
			builder.setCancelable(true);
			View view = getLayoutInflater().inflate(R.layout.dialog_edit_comment, null);
			builder.setView(view);
			commentEditText = view.findViewById(R.id.edt_comment);
			commentEditText.setText("");
			commentEditText.append(strText);
			// The empty listener gives the dialog a positive button to look up after show(); its
			// click handling is replaced below.
			builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
			});
			dialog = builder.create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
			// Replaces the default click handling so the dialog stays open on empty input
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickedView -> {
				try {
					// Input that is only whitespace counts as empty, but accepted text is stored
					// untrimmed.
					if (commentEditText.getText().toString().trim().length() == 0) {
						ToastUtil.showToast(getActivity(),
								getString(R.string.hint_enter_your_text));
					} else {
						String strComment = commentEditText.getText().toString();
						textView.setText(strComment);
						closeDialog();
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			});
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	View.OnClickListener colorCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Checked means gradient mode from color1 to color2; unchecked redraws with color1
			// alone.
			if (((CheckBox) view).isChecked()) {
				solidColor = false;
				applyTextGradient(color1, color2);
			} else {
				solidColor = true;
				applyTextGradient(color1, color1);
			}
		}
	};

	AdapterView.OnItemClickListener fontItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter item is used as the asset path of the font file; setting the new
			// typeface drops any bold or italic chosen in the style dialog.
			Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getItem(position));
			textView.setTypeface(typeface);
		}
	};

	AdapterView.OnItemClickListener colorItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i("check", "in textcolor text" + position);
			// The single and multi buttons decide which slot changes. In solid mode a new color2
			// is stored but not shown until the check box turns on gradient mode.
			if (useFirstColor) {
				color1 = colorAdapter.getItem(position);
			} else {
				color2 = colorAdapter.getItem(position);
			}
			if (solidColor) {
				applyTextGradient(color1, color1);
			} else {
				applyTextGradient(color1, color2);
			}
		}
	};

	AdapterView.OnItemClickListener shadowItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			shadowColor = shadowColorAdapter.getItem(position);

			// The shader is cleared so the shadow shows with a flat color1 fill; the gradient
			// stays off until a color pick or the check box applies it again.
			textView.getPaint().setShader(null);
			textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
			textView.setTextColor(Color.parseColor(color1));
			textView.invalidate();
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			switch (seekBar.getId()) {
			case R.id.seekBar:
				// Progress is used directly as the text size.
				textSize = progress;
				textView.setTextSize(textSize);
				break;
			case R.id.textOpacitySeekBar:
				try {
					// Progress maps to alpha by dividing by 100, so 50 gives 0.5.
					textView.setAlpha(progress / (float) 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.shadwoXYSeekBar:
				// Integer division maps progress to an offset centred on zero: 0 gives -10, 50
				// gives 0 and 100 gives 10.
				shadowOffset = progress / 5 - 10;
				textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
				textView.invalidate();
				break;

			case R.id.shadowRadiosSeekBar:
				// (int)(0.5 + 5f) is 5, so this is progress / 5 with integer division; for
				// example, 23 gives a radius of 4.
				shadowRadius = (int) progress / (int) (0.5 + 5f);
				textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
				textView.invalidate();
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (view == doneButton) {

				// The same file name is used every time, so each save replaces the previous one in
				// the app's internal files directory.
				outputFile = new File(getFilesDir(), "Nature_1.png");
				// Saving and setting the result happen inside the callback given to
				// processDirectAd, so the activity finishes with a result only when that callback
				// runs.
				processDirectAd(() -> {
					Intent intent = new Intent();
					// The PNG path goes back under the "text_path" extra.
					intent.putExtra("text_path", saveTextImage());

					setResult(Activity.RESULT_OK, intent);
					finish();
				}, 2);

			} else if (view == cancelButton) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			else if(view==inputButton)
			{

				// The dialog opens prefilled with the text the view shows now.
				String strText= textView.getText().toString();
				showTextInputDialog(strText);

			}
			else if (view == fontButton) {
				// Each tool button first hides all panels and resets their icons, so only one
				// panel is open and highlighted at a time.
				hideToolPanels();
				fontLayout.setVisibility(View.VISIBLE);
				fontButton.setImageResource(R.drawable.btn_text_style_hover);

			} else if (view == colorButton) {
				hideToolPanels();
				colorLayout.setVisibility(View.VISIBLE);
				colorButton.setImageResource(R.drawable.btn_paint_hover);

			} else if (view == styleButton) {
				hideToolPanels();
				styleLayout.setVisibility(View.VISIBLE);
				styleButton.setImageResource(R.drawable.btn_text_glow_hover);

			} else if (view == boldFontButton) {
				showFontStyleDialog();

			} else if (view == singleColorButton) {
				// These two buttons only choose which color the gallery edits next; they redraw
				// nothing.
				useFirstColor = true;
				singleColorButton.setImageResource(R.drawable.btn_color1_hover);
				multiColorButton.setImageResource(R.drawable.btn_color2);

			} else if (view == multiColorButton) {
				useFirstColor = false;
				singleColorButton.setImageResource(R.drawable.btn_color1);
				multiColorButton.setImageResource(R.drawable.btn_color2_hover);
			}

		}
	};
}
