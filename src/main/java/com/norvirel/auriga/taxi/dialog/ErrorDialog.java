/*
 * Shows a modal dialog with a custom title, a scrollable message and an OK button over a drawn
 * rounded background, and is the base of the option dialogs. The constructor removes the window
 * title, inflates the layout, paints a three-layer background (white border, inset coloured fill,
 * gloss highlight) onto alert_wrapper, then wires buttons through setButtons, which subclasses
 * replace. OK and back both dismiss the dialog and then call the optional close listener.
 */
package com.norvirel.auriga.taxi.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvirel.auriga.taxi.R;

public class ErrorDialog extends Dialog {
	
	private Context context;
	private TextView textMessage = null;
	
	/**
	 * The window title must be removed before setContentView, and the background and button steps
	 * need the inflated views. setButtons is overridable and runs before any subclass constructor
	 * body, so fields it sets in a subclass must not have initializers, or they would be reset
	 * afterwards.
	 */
	protected ErrorDialog(Context context, int dialogLayout) {
		super(context, R.style.ErrorDialog);
		this.context = context;
		setNoTitle();
		setContentView(dialogLayout);
		setDialogBackground(context);
		setButtons();
	}
	
	public ErrorDialog(Context context) {
		this(context, R.layout.dialog_error);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

    /**
     * Needs an ok view in the layout. The listener field is read at click time, after dismiss(),
     * so it can be set after construction.
     */
    protected void setButtons() {
        Button btn = findViewById(R.id.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });
    }

    public void setButtonText(String text) {
        Button btn = findViewById(R.id.ok);
        btn.setText(text);
    }
    
    private void setDialogBackground(Context context) {
        Drawable[] layersArray = produceBackgroundLayersArray(context);
        LayerDrawable background = produceBackground(layersArray);
        setAsBackground(background);
	}

    private void setAsBackground(LayerDrawable background) {
		LinearLayout layout = findViewById(R.id.alert_wrapper);
		layout.setBackgroundDrawable(background);
	}

	/**
	 * Alpha 154 of 255 (about 60%) covers the whole stack. The fill layer at index 1 is inset 2 px
	 * on each side so the white border beneath shows around it.
	 */
	private LayerDrawable produceBackground(Drawable[] layersArray) {
		LayerDrawable background = new LayerDrawable(layersArray);
		background.setAlpha(154);
		background.setLayerInset(1, 2, 2, 2, 2);
		return background;
	}

	/**
	 * Index order is drawing order, and the fill must stay at index 1 to match the inset applied
	 * in produceBackground.
	 */
	private Drawable[] produceBackgroundLayersArray(Context context) {
		Drawable[] layersArray = new Drawable[3];
		float[] roundedCorner = produceRoundedCorner();
		
		GradientDrawable first = produceBorderLayer(roundedCorner);
		GradientDrawable second = produceBackgroundLayer(context, roundedCorner);
		GlossDrawable third = produceGlossLayer();
		
		layersArray[0] = first;
		layersArray[1] = second;
		layersArray[2] = third;
		
		return layersArray;
	}

	private GlossDrawable produceGlossLayer() {
		return new GlossDrawable();
	}

	/**
	 * onDraw is overridden, so the transparent rounded shape is never drawn itself. It only
	 * supplies the width and height that ShapeDrawable sizes to the bounds.
	 */
	private class GlossDrawable extends ShapeDrawable{

		public GlossDrawable() {
			super.setShape(new RoundRectShape(new float[]{8, 8, 8, 8, 8, 8, 8, 8}, null, null));
			getPaint().setColor(0);
			getPaint().setDither(true);
			getPaint().setAntiAlias(true);
			getPaint().setFilterBitmap(true);

		}

		/**
		 * The paint is reused for every draw, so the shader and colour changed below are put back.
		 */
		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			Shader originalShader = paint.getShader();
			int originalColor = paint.getColor();
			
			drawPartOfCircleOnPaint(shape, canvas, paint);
			
			paint.setShader(originalShader);
			paint.setColor(originalColor);
		}

		/**
		 * Draws the circle through (0, h/8), (w, h/8) and (w/2, h/4), using the circumradius of
		 * that isosceles triangle. With w=200 and h=80: a≈100.5, S=1000 and R=505. The oval then
		 * spans y -990 to 20 and crosses y=10 at x=0 and x=200, giving a highlight that curves
		 * down across the top.
		 */
		@SuppressLint("FloatMath")
		private void drawPartOfCircleOnPaint(Shape shape, Canvas canvas,
				Paint paint) {
			paint.setColor(Color.argb(160, 255, 255, 255));
			float c = shape.getWidth();
			float a = (float)Math.sqrt(shape.getWidth() / 2 * (shape.getWidth() / 2) + (shape.getHeight() / 8) * (shape.getHeight() / 8)); 
			float b = a;
			// circumradius of the triangle with sides a, b, c; S is its area by Heron's formula
			float s = (a+b+c) / 2;
			float S = (float) Math.sqrt((s-a) * s * (s-b) * (s-c));
			float R = a*b*c/(4*S);
			
			RectF oval = new RectF(shape.getWidth() / 2 - R, 
								   shape.getHeight() / 4 - 2 * R, 
								   shape.getWidth() / 2 + R, 
								   shape.getHeight() / 4);
			float[] stops = new float[] {.6f, 1f};
			int[] colors = new int[] {0x05ffffff, 0x5fffffff};
			
			int centerX = (int) shape.getWidth() / 2;
			// The gradient centre is h/4 below the oval's centre (-465 vs -485 in the example).
			// With stops .6 and 1, alpha climbs from 0x05 towards 0x5f only in the outer 40% of
			// the radius, near the lower arc.
			int centerY = (int) (-R + shape.getHeight()/2);
			RadialGradient shader = new RadialGradient(centerX, centerY, R, colors, stops, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			
			canvas.drawOval(oval, paint);
		}
		
	}

	private GradientDrawable produceBackgroundLayer(Context context, float[] roundedCorner) {
		GradientDrawable second = new GradientDrawable();
		second.setShape(GradientDrawable.RECTANGLE);
		second.setCornerRadii(roundedCorner);
		second.setColor(getBackgroundColor(context));
		return second;
	}

	private GradientDrawable produceBorderLayer(float[] roundedCorner) {
		GradientDrawable first = new GradientDrawable();
		
		first.setShape(GradientDrawable.RECTANGLE);
		first.setCornerRadii(roundedCorner);
		first.setStroke(4, Color.WHITE);
		return first;
	}

	/**
	 * Four x/y radius pairs of 8 px each, shared by the border and the fill. The gloss shape
	 * repeats the same values.
	 */
	private float[] produceRoundedCorner() {
		return new float[]{8, 8, 8, 8, 8, 8, 8, 8};
	}

	private void setNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
    
    public void setTitle(String title) {
        TextView titleTextView = findViewById(R.id.dialog_title);
        titleTextView.setText(title);
    }
    
    /**
     * With no window title, the int overload goes to the layout's dialog_title view.
     */
    @Override
	public void setTitle(int stringId) {
        setTitle(context.getString(stringId));
    }
  
	private int getBackgroundColor(Context context) {
		return getColorFromResources(context, R.color.dialog_background);
	}
	
	private int getColorFromResources(Context context, int id) {
		return context.getResources().getColor(id);
	}
	
	public void setMessage(String message) {
        textMessage = findViewById(R.id.dialog_message);
        textMessage.setText(message);
        // Lets a long message scroll inside the TextView.
        textMessage.setMovementMethod(new ScrollingMovementMethod());
    }

    public void setMessage(int stringId) {
        setMessage(context.getString(stringId));
    }
    
    /**
     * Back behaves as OK, so the close listener fires.
     */
    @Override
	public void onBackPressed() {
    	Button btn = findViewById(R.id.ok);
    	btn.performClick();
	}

    private OnCloseListener onCloseListener;

    public OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
