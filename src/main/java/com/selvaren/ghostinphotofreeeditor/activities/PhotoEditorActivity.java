package com.selvaren.ghostinphotofreeeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.util.state.prefs.ActivityStateChecker;
import app.ads.banner.BannerAdView;
import app.ads.banner.BannerListener2;
import app.photo.util.HsvRanges;
import app.photo.util.ImageUtils;
import app.photo.util.RepeatingTouchListener;
import app.ghost.editor.adapter.ElementListItem;
import app.ghost.editor.adapter.ElementsAdapter;
import app.ghost.editor.callbacks.ActivityCallback;
import app.ghost.editor.callbacks.DispatchTouchListener;
import app.ghost.editor.callbacks.DragListener;
import app.ghost.editor.callbacks.ElementChangeListener;
import app.ghost.editor.callbacks.ElementSelectionListener;
import app.photo.listeners.ClickDownListener;
import app.photo.listeners.ClickLeftListener;
import app.photo.listeners.ClickRightListener;
import app.photo.listeners.ClickUpListener;
import app.photo.listeners.HidePanelAnimListener;
import app.photo.listeners.HideEffectsButtonListener;
import app.photo.listeners.HideTransformationButtonListener;
import app.photo.listeners.HideRemoveButtonListener;
import app.photo.listeners.HideSetupPanelListener;
import app.photo.listeners.HideViewAnimationListener;
import app.photo.listeners.PanelHideFlagListener;
import app.photo.listeners.PanelHideResetListener;
import app.photo.listeners.PanelShowCheckListener;
import app.photo.listeners.PanelShowFlagListener;
import app.photo.listeners.PanelShowResetListener;
import app.photo.listeners.RotateLeftListener;
import app.photo.listeners.RotateRightListener;
import app.photo.listeners.ShowPanelCheckListener;
import app.photo.listeners.ShowEffectsButtonListener;
import app.photo.listeners.ShowTransformationButtonListener;
import app.photo.listeners.ShowRemoveButtonListener;
import app.photo.listeners.ShowViewAnimationListener;
import app.photo.listeners.ZoomInListener;
import app.photo.listeners.ZoomOutListener;
import app.ghost.GhostItem;
import app.ghost.GhostItems;
import app.tasks.DeleteLastImageTask;
import app.tasks.SaveBitmapTask;
import app.tasks.SaveLastImageTask;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.selvaren.ghostinphotofreeeditor.PhotoEditorView;
import com.selvaren.ghostinphotofreeeditor.R;
import com.selvaren.ghostinphotofreeeditor.RelativeLayoutCustom;

public class PhotoEditorActivity extends Activity implements ElementSelectionListener,
                                                                     ActivityCallback,
                                                                     DragListener,
                                                                     DispatchTouchListener,
                                                                     ElementChangeListener,
                                                                     BannerListener,
                                                                     BannerListener2
{
    public static final Typeface guideTypeface = Typeface.SANS_SERIF;

    public Context appContext;
    public Resources resources;
    public BannerAdView bannerController;


    //kept across configuration changes
    public class RetainedState {
        /**
         * This is the decoded editor bitmap, reused after a configuration change instead of
         * decoding again.
         */
        public Bitmap bitmap;
        /**
         * Passed back to setBitmapRotation on restore.
         */
        public int baseline;
    }

    //the number of pixels in 50 dp
    public int fiftyDpPx;
	
	//display metrics
	public DisplayMetrics displayMetrics;

	//holds the image on which we draw to
	public PhotoEditorView photoView;
	public ElementsAdapter elementsAdapter;


    //which effect mode we are in (transparency, hue ... etc)
    public int effectMode = 0;
	public boolean effectsOpen = false;
    public boolean transformationOpen = false;


    public int currentGuideStep;

    /*lots of animation variables to animate various elements*/
    public Animation showElementsButtonAnim;
    public Animation hideElementsButtonAnim;
    public Animation showElementsListAnim;
    public Animation hideElementsListAnim;
    public Animation showEffectsButtonAnim;
    public Animation showTransformButtonAnim;
    public Animation showRemoveButtonAnim;
    public Animation hideEffectsButtonAnim;
    public Animation hideTransformButtonAnim;
    public Animation hideRemoveButtonAnim;
    public Animation hideBitmapSetupAnim;
    public Animation showMainPanelAnim;
    public Animation hideEffectsPanelAnim;
    public Animation showEffectsPanelAnim;
    public Animation hideTransformPanelAnim;
    public Animation showTransformPanelAnim;
    public Animation fadeInAnim; //to animate the fade in of the guidelines
    public Animation fadeOutAnim; //to animate the fade out of the guidelines
    public LinearLayout effectsPanel;
    public LinearLayout transformationPanel;
    public LinearLayout loadingPanel;
    public LinearLayout mainBottomPanel;
    public LinearLayout bitmapSetupPanel;

    public SeekBar transparencySeekBar;
    public ImageView effectsButton;
    public ImageView transformationButton;
    public ImageView elementsButton;
	public ImageView removeButton;
    public Button globalDoneButton;
    public ListView elementsList;
    public RelativeLayoutCustom guideLayout;
    public ImageView[] effectIcons;

    public FrameLayout bannerContainer;

    public IronSourceBannerLayout bannerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_photo_editor );


        Window window = getWindow();


        // setNavigationBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppMain));
        }

        appContext = this;
		resources = getResources();

        //convert '50dp' to pixels
        fiftyDpPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());



        // IronSource must be initialised before createBanner and loadBanner below.
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER);


		//get the metrics
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		//get the UI we need
        bannerContainer = findViewById(R.id.bannerContainer);

        bannerController = new BannerAdView(this, bannerContainer, "BannerTop");
        bannerController.listener = this;

        // The IronSource banner goes in at index 0 of the container, beneath anything the
        // BannerAdView controller adds.
        bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
        // add BannerLayout to the specific position on your activity
        bannerContainer.addView(bannerLayout, 0,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        //set the BannerListener
        bannerLayout.setBannerListener(this);
        //load your Banner
        IronSource.loadBanner(bannerLayout);

		photoView = findViewById(R.id.image_view_editor);
        //hook up the listeners of the editor view
        photoView.setOnElementSelectedListener(this);
		photoView.setOnLoadInstanceDone(this);
		photoView.setOnDragListener( this );

        //clear the stored image path
        SharedPreferences.Editor preferencesEditor = getSharedPreferences("PHOTOS", MODE_PRIVATE).edit();     
        // The stored path is cleared and committed synchronously at every start.
        preferencesEditor.putString("PATH_TO_IMG", null);
        preferencesEditor.commit();


        //map the icons for the image 'effects'
		effectIcons = new ImageView[5];
		// The array order matches effectMode: 0 transparency through 4 contrast.
		effectIcons[0] = findViewById(R.id.iv_effect_transparent);
		effectIcons[1] = findViewById(R.id.iv_effect_hue);
		effectIcons[2] = findViewById(R.id.iv_effect_saturation);
		effectIcons[3] = findViewById(R.id.iv_effect_brightness);
        effectIcons[4] = findViewById(R.id.iv_effect_contrast);


        //listeners for 'up' 'down' 'left' 'right' buttons
		findViewById(R.id.button_left).setOnTouchListener(new RepeatingTouchListener(350, 80, new ClickLeftListener(this)));
		findViewById(R.id.button_right).setOnTouchListener(new RepeatingTouchListener(350, 80, new ClickRightListener(this)));
		findViewById(R.id.button_up).setOnTouchListener(new RepeatingTouchListener(350, 80, new ClickUpListener(this)));
		findViewById(R.id.button_down).setOnTouchListener(new RepeatingTouchListener(350, 80, new ClickDownListener(this)));

        //listener for 'rotate left' and 'rotate right' buttons
		findViewById(R.id.button_rotateleft).setOnTouchListener(new RepeatingTouchListener(350, 80, new RotateLeftListener(this)));
		findViewById(R.id.button_rotateright).setOnTouchListener(new RepeatingTouchListener(350, 80, new RotateRightListener(this)));
		
        //listener for 'zoom in' and 'zoom out' buttons
		findViewById(R.id.button_zoomin).setOnTouchListener(new RepeatingTouchListener(350, 80, new ZoomInListener(this)));
		findViewById(R.id.button_zoomout).setOnTouchListener(new RepeatingTouchListener(350, 80, new ZoomOutListener(this)));

        //'global' done button
	    globalDoneButton = findViewById(R.id.button_global_done);

        //the guide
        guideLayout = findViewById(R.id.lay_ui_guidelines);
        guideLayout.setDispachTouchEventListener(this);

        //to check when the view renders - if we are in 'setup bitmap' mode display the guides
        final RelativeLayout mainLayout = findViewById(R.id.lay_Main);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener on a dead observer throws, so the call is guarded. The
                // listener then runs only once.
                if (mainLayout.getViewTreeObserver().isAlive()) {
                    mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                //we are in 'bitmap setup mode'
                if(bitmapSetupPanel.getVisibility()==View.VISIBLE && !ActivityStateChecker.isGuideShown(PhotoEditorActivity.this, 0)) {
                    // getViewRect reads on-screen positions and sizes, which are zero before
                    // layout. That is why the guide waits for the first layout pass.
                    // bitmapSetupPanel is assigned later in onCreate, but before this callback
                    // runs.
                    showGuideStep(0); //the guide needs the laid out views to position itself
                }
            }

        });
        /*bottom panels to expand/hide when opening the effects + photo manipulation panel*/
        effectsPanel = findViewById(R.id.lay_photo_effects);
		transformationPanel = findViewById(R.id.lay_photo_transformation);
		loadingPanel = findViewById(R.id.lay_loading_generating_bitmap);
		mainBottomPanel = findViewById(R.id.lay_bottom_panel_main);
        bitmapSetupPanel = findViewById(R.id.lay_bottom_panel_bitmap_setup);
        /*buttons for the selected element (effect, transform, remove) and the elements list*/
        effectsButton = findViewById(R.id.button_effects);
        transformationButton = findViewById(R.id.button_transformation);
        removeButton = findViewById(R.id.button_remove);
        elementsButton = findViewById(R.id.button_elements);

        //the elements on canvas items
		elementsAdapter = new ElementsAdapter(this, R.layout.listview_elements);
        elementsList = findViewById(R.id.listView_elements);
        elementsList.setAdapter(elementsAdapter);
        elementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ElementListItem item = elementsAdapter.getItem(position);
				PhotoEditorView editorView = photoView;
				int elementId = item.id;
				//select the element and move it into the viewport if it's outside
				for (PhotoEditorView.Element element : editorView.elements) {
					if (element.id == elementId) {
						editorView.selectedElement = element;
						editorView.notifySelection();
						if (editorView.selectedElement != null) {
							// Coordinates are the element's mapped bounds, in the same space as
							// viewport.
							int left = editorView.selectedElement.getMappedLeft();
							int top = editorView.selectedElement.getMappedTop();
							int right = editorView.selectedElement.getMappedLeft();
							right = editorView.selectedElement.getMappedWidth() + right;
							int bottom = editorView.selectedElement.getMappedTop();
							bottom = editorView.selectedElement.getMappedHeight() + bottom;
							Rect rect = new Rect(left, top, right, bottom);
							// Elements already fully inside the viewport leave the offset
							// untouched.
							if (!editorView.viewport.contains(rect)) {
								// The element is centred in the viewport by shifting the centre
								// offset. Example: viewport 1000 wide, element 200 wide at x 1500
								// gives centeredLeft 400 and an offset of -1100.
								int centeredLeft = (editorView.viewport.width() - rect.width()) / 2;
								int centeredTop = (editorView.viewport.height() - rect.height()) / 2;
								editorView.pendingScrollX = centeredLeft - rect.left;
								editorView.pendingScrollY = centeredTop - rect.top;
							}
						}
						//tell the view to draw
						editorView.invalidate();
					}
				}
			}
        });

		//seek bar for the effect values
        transparencySeekBar = findViewById(R.id.seekbar_transparency);
		transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the user's moves change the element; refreshEffectSelection only shows its value.
				if (!fromUser)
					return;
				// Progress 0..100 is mapped linearly onto the current effect's range. Example:
				// range 0..255 at progress 50 gives 0 + (int)(255 * 0.5) = 127.
				float percentage = (float)progress/100;
		        int lower, delta, degree;

        		PhotoEditorView.Element selectedElement;
                // effectMode decides which field receives the value. It must be set before the
                // seek bar is moved or refreshed.
                switch( effectMode ) {
                    case 0: //transparency
                        lower = HsvRanges.defaultRange[0];
                        delta = HsvRanges.defaultRange[1] - lower;
                        degree = lower + (int) ( delta * percentage );
                        selectedElement = photoView.selectedElement;
                        // Transparency is reapplied on every change. The other effects reapply
                        // only when the mapped value actually differs.
                        if( selectedElement != null ) {
                            selectedElement.transparency = degree;
                            selectedElement.applyFilters();
                            photoView.invalidate();
                        }
                        break;
                    case 1: //hue
                        lower = HsvRanges.hueRange[0];
                        delta = HsvRanges.hueRange[1] - lower;
                        degree = lower + (int) ( delta * percentage );
                        selectedElement = photoView.selectedElement;
                        if( selectedElement != null ) {
                            if( degree != selectedElement.hue ) {
                                selectedElement.hue = degree;
                                selectedElement.applyFilters();
                            }
                            photoView.invalidate();
                        }
                        break;
                    case 2: //saturation
                        lower = HsvRanges.saturationRange[0];
                        delta = HsvRanges.saturationRange[1] - lower;
                        degree = lower + (int) ( delta * percentage );
                        selectedElement = photoView.selectedElement;
                        if( selectedElement != null ) {
                            if( degree != selectedElement.saturation ) {
                                selectedElement.saturation = degree;
                                selectedElement.applyFilters();
                            }
                            photoView.invalidate();
                        }
                        break;
                    case 3: //brightness
                        lower = HsvRanges.valueRange[0];
                        delta = HsvRanges.valueRange[1] - lower;
                        degree = lower + (int) ( delta * percentage );
                        selectedElement = photoView.selectedElement;
                        if( selectedElement != null ) {
                            if( degree != selectedElement.brightness ) {
                                selectedElement.brightness = degree;
                                selectedElement.applyFilters();
                            }
                            photoView.invalidate();
                        }
                        break;
                    case 4: //contrast
                        lower = HsvRanges.tintRange[0];
                        delta = HsvRanges.tintRange[1] - lower;
                        degree = lower + (int) ( delta * percentage );
                        selectedElement = photoView.selectedElement;
                        if( selectedElement != null ) {
                            if( degree != selectedElement.contrast ) {
                                selectedElement.contrast = degree;
                                selectedElement.applyFilters();
                            }
                            photoView.invalidate();
                        }
                        break;
                }
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

        /*slide animations for the buttons and panels,
         * fade in/fade out animations for the guidelines
         */
        showElementsButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showElementsButtonAnim.setAnimationListener( new ShowPanelCheckListener(this) );
        hideElementsButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideElementsButtonAnim.setAnimationListener(new HideViewAnimationListener(this));
        showElementsListAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showElementsListAnim.setAnimationListener(new ShowViewAnimationListener(this));
        hideElementsListAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideElementsListAnim.setAnimationListener(new HidePanelAnimListener(this));
        hideEffectsButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideEffectsButtonAnim.setAnimationListener(new HideEffectsButtonListener(this));
        hideTransformButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideTransformButtonAnim.setAnimationListener(new HideTransformationButtonListener(this));
        hideRemoveButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideRemoveButtonAnim.setAnimationListener(new HideRemoveButtonListener(this));
        showEffectsButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showEffectsButtonAnim.setAnimationListener( new ShowEffectsButtonListener(this) );
        showTransformButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showTransformButtonAnim.setAnimationListener( new ShowTransformationButtonListener(this) );
        showRemoveButtonAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showRemoveButtonAnim.setAnimationListener( new ShowRemoveButtonListener(this) );
        hideBitmapSetupAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideBitmapSetupAnim.setAnimationListener( new HideSetupPanelListener(this) );
        showMainPanelAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showMainPanelAnim.setAnimationListener( new PanelShowCheckListener(this) );
        hideEffectsPanelAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideEffectsPanelAnim.setAnimationListener( new PanelHideResetListener(this) );
        showEffectsPanelAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showEffectsPanelAnim.setAnimationListener( new PanelShowResetListener(this) );
        hideTransformPanelAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_down );
        hideTransformPanelAnim.setAnimationListener( new PanelHideFlagListener(this) );
        showTransformPanelAnim = AnimationUtils.loadAnimation( appContext, R.anim.anim_slide_up );
        showTransformPanelAnim.setAnimationListener( new PanelShowFlagListener(this) );
        
        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(150);
        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(150);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
        	@Override
        	public void onAnimationStart(Animation animation) {
        		
        	}
        	@Override
        	public void onAnimationRepeat(Animation animation) {
        	}
        	@Override
        	public void onAnimationEnd(Animation animation) {
                guideLayout.setVisibility(View.GONE);
        	}
        });

		
		//retrieve the bitmap used for the editor
		Bundle bundle = getIntent().getExtras();
		Bitmap bitmap = null;
		if( bundle != null ) {
			String imageUrl = bundle.getString("IMG_PATH");
			if (imageUrl != null) {

				SharedPreferences settings = getSharedPreferences("PHOTOS", Context.MODE_PRIVATE);
				//scaled width, height a bitmap in the editor
				int [] dims = new int[2];
				dims[0] = settings.getInt("BITMAP_W", 0);
				dims[1] = settings.getInt("BITMAP_H", 0);
				//no stored dimensions, use the screen size
				if (dims[0] <= 0 || dims[1] <= 0) {
					// Without stored sizes, the short screen side is used as width and the long
					// side as height regardless of orientation. The result is then saved for later
					// launches.
					ImageUtils.cacheScreenSize(appContext);
					dims[0] = ImageUtils.screenMinSide;
					ImageUtils.cacheScreenSize(appContext);
					dims[1] = ImageUtils.screenMaxSide;
					
					//now write it
					ActivityStateChecker.saveBitmapSize(this, dims[0], dims[1]);
				}
				
				
				//check if we kept the bitmap across a configuration change
				RetainedState retainedState = (RetainedState) getLastNonConfigurationInstance();
                // A bitmap kept across a configuration change is reused without decoding, and its
                // stored baseline is passed back as the bitmap rotation.
                if( retainedState == null ) {
					//first load, decode the image
					bitmap = ImageUtils.decodeScaledBitmap(appContext, imageUrl, 0, dims[0], dims[1], true );
					// A file that can't be decoded falls through to the removed-file branch below.
					if (bitmap != null) {
                        //limit the bitmap to twice the screen size
                        if( bitmap.getWidth() > dims[0] * 2 ) {
                            // The bitmap is limited to twice the stored size. Example: dims
                            // 1080x1920 and a decoded 3000x4000 gives scale 0.72 and 2160x2880.
                            // When the width is capped, the height is not checked again.
                            float scale = (float)dims[0] * 2 / bitmap.getWidth();
                            bitmap = Bitmap.createScaledBitmap( bitmap, dims[0] * 2, (int) (bitmap.getHeight() * scale), true );
                            
                        } else if( bitmap.getHeight() > dims[1] * 2 ) {
                            // The height is only checked when the width already fits.
                            float scale = (float)dims[1] * 2 / bitmap.getHeight();
                            bitmap = Bitmap.createScaledBitmap( bitmap, (int) (bitmap.getWidth() * scale), dims[1] * 2, true );
                        }
                        
					}
				} else {
					//re-use the bitmap for the saved instance
					bitmap = retainedState.bitmap;
                    photoView.setBitmapRotation(retainedState.baseline);
				}
				
				// A retained bitmap can also land here, so the size check covers both paths.
				if (bitmap != null &&
					bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {

					//save a thumbnail of the image
                    ImageUtils.cacheScreenSize(appContext);
					// The thumbnail's size is a quarter of the long screen side, e.g. 1920 gives
					// 480.
					String thumbnail = ImageUtils.saveThumbnail(appContext, imageUrl, bitmap, ImageUtils.screenMaxSide/4);
					if (thumbnail != null) {
						SaveLastImageTask lastImageTask = new SaveLastImageTask(appContext);
						lastImageTask.execute(thumbnail, imageUrl);
					}
					
					photoView.setBitmap(bitmap);
				} else {
                    //the file can't be read anymore
                    new DeleteLastImageTask(this).execute(imageUrl);
					// An unreadable path is handed to DeleteLastImageTask before closing.
					ImageUtils.showToastAndFinish(this, R.string.failure_file_removed);
                }
			} else {
				ImageUtils.showToastAndFinish(this, R.string.failure_unable_to_read_image);
			}
		} else {
			ImageUtils.showToastAndFinish(this, R.string.failure_unable_to_read_image);
		}

        // With no stored flag, the setup panel is shown, so a first run starts in bitmap setup
        // mode.
        if (appContext.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).getBoolean("BITMAP_SETUP", true)) { //default is true
            setBitmapSetupMode(true);
        } else {
            setBitmapSetupMode(false);
        }
        // This brings the element buttons and panels in line with whatever selection the view
        // already holds.
        onSelectedElementChanged( photoView.getActualSelectedElement() );//sync the panels with the current selection
        
        dragGuideShown = ActivityStateChecker.isGuideShown(this, 5);
        zoomGuideShown = ActivityStateChecker.isGuideShown(this, 6);
        rotateGuideShown = ActivityStateChecker.isGuideShown(this, 7);
        
        
        //get the width of the gesture icons
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	ImageUtils.cacheScreenSize(appContext);
        	// Integer division happens before multiplying: 1080 / 5 * 3 = 648, and 1082 also gives
        	// 648.
        	gestureIconWidth = ImageUtils.screenMinSide / 5 * 3;
        } else {
        	ImageUtils.cacheScreenSize(appContext);
        	gestureIconWidth = ImageUtils.screenMaxSide / 5 * 3;
        }
	}
	public int gestureIconWidth; //the width of the gesture icon (drag, zoom, rotate) in pixels
    public String pendingPath;
	
	//guidelines for drag, zoom, rotate
	public boolean dragGuideShown;
	public boolean zoomGuideShown;
	public boolean rotateGuideShown;
	
    public int [] coords = new int [2];

	/**
	 * This is the inverse of the seek bar mapping, truncated. Example: min 0, max 255, val 127
	 * gives 49. min and max must differ, because the division is by max - min.
	 */
	public final int toPercent(int min, int max, int val){
        int delta = max - min;
        float percent = (float)(val - min) / delta;
        return (int)( percent * 100 );
	}
	/**
	 * Updates the effects screen to match the selected element.
	 */
	public final void refreshEffectSelection() {
		for( ImageView icon : effectIcons ) {
			icon.setSelected( false );
		}
		int percent = 100;
		int val;
		int [] range;
		switch( effectMode ) {
			case 0: //transparency
                range = HsvRanges.defaultRange;
                // With nothing selected, the seek bar shows the range's default, entry 2.
                val = photoView.selectedElement != null ? (int)photoView.selectedElement.transparency : range[2];
                percent = toPercent(range[0], range[1], val);
                effectIcons[0].setSelected( true );
				break;
			case 1: //hue
                range = HsvRanges.hueRange;
				val = photoView.selectedElement != null ? photoView.selectedElement.hue : range[2];
                percent = toPercent(range[0], range[1], val);
				effectIcons[1].setSelected( true );
				break;
			case 2: //saturation
                range = HsvRanges.saturationRange;
                val = photoView.selectedElement != null ? photoView.selectedElement.saturation : range[2];
                percent = toPercent(range[0], range[1], val);
				effectIcons[2].setSelected( true );
				break;
			case 3: //brightness
                range = HsvRanges.valueRange;
                val = photoView.selectedElement != null ? photoView.selectedElement.brightness : range[2];
                percent = toPercent(range[0], range[1], val);
				effectIcons[3].setSelected( true );
				break;
			case 4: //contrast
                range = HsvRanges.tintRange;
                val = photoView.selectedElement != null ? photoView.selectedElement.contrast : range[2];
                percent = toPercent(range[0], range[1], val);
				effectIcons[4].setSelected( true );
				break;
		}

		// setProgress fires onProgressChanged, which leaves the element as it is because the user
		// did not move the bar.
		transparencySeekBar.setProgress(percent);
	}

    /**
     * Notify the activity that the selected element has changed.
     * Updates the derivative screens.
     * @param selectedElement the new selection, or null
     */
	@Override
	public void onSelectedElementChanged( PhotoEditorView.Element selectedElement ) {
		
		//update the effects panel if we select/de-select an element
		if( effectsOpen ) {
			// Deselecting with the effects panel open closes it, because the panel needs a
			// selected element.
			if (selectedElement != null) {
				refreshEffectSelection();//update the items
			} else {
	            //ensure the effects panel closes as well
	            onClick_Effects(null);
            }
        }
		
		if( transformationOpen ) {
			//close the transformation panel if we just de-selected an element
			if (selectedElement == null) {
				onClick_Transformation(null);
			} 
		}

        //if we have a list of elements in sight, close it
		if( elementsList.getVisibility() == View.VISIBLE ) {
			onClick_Elements(null);
		}
		
        //show/hide icons depending on if we have an overlay selected (which case there's something to remove)
		if( selectedElement == null ) {
			// The effects button's visibility stands in for all three element buttons. Hiding
			// starts only from VISIBLE and showing only from INVISIBLE.
			if( effectsButton.getVisibility() == View.VISIBLE ) {
				effectsButton.startAnimation( hideEffectsButtonAnim );
				removeButton.startAnimation( hideRemoveButtonAnim );
				transformationButton.startAnimation( hideTransformButtonAnim );
			}
		} else {
			if( effectsButton.getVisibility() == View.INVISIBLE ) {
	    		effectsButton.startAnimation( showEffectsButtonAnim );
	    		removeButton.startAnimation( showRemoveButtonAnim );
	    		transformationButton.startAnimation( showTransformButtonAnim );
			}
		}
	}
	
    /**
     * Shows the drag, zoom or rotate gesture guide when due
     * @param id -- gesture type: 0 drag, 1 zoom, 2 rotate
     */
    public void showTouchHint(int id) {
    	
        switch (id) {
        	case 0:
        		// The first drag only records the drag guide as seen. Later drags count up in
        		// preferences. The zoom guide appears at count 3 (the fifth drag) and the rotate
        		// guide at count 4, each only if not yet seen.
        		if (!dragGuideShown) {
        			ActivityStateChecker.markGuideShown(this, 5);
        			dragGuideShown = true;
        		} else {
            		int counter = getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).getInt("DRAG_COUNTER", 0);
            		if (counter == 3 && !zoomGuideShown) { //we've dragged enough times, now offer the zoom instructions
            			showGuideStep(6);
            		} else if (counter == 4 && !rotateGuideShown) {
            			showGuideStep(7);
            		}
            		
            		//increment the counter
            		counter = getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).getInt("DRAG_COUNTER", 0);
	        		// The counter is incremented on every drag after the first and never capped or
	        		// reset here.
	        		SharedPreferences.Editor editor = getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).edit();
	        		editor.putInt("DRAG_COUNTER", ++counter);
	        		editor.commit();
        		}
        		break;
        	case 1:
        		if (!zoomGuideShown) {
        			ActivityStateChecker.markGuideShown(this, 6);
        			zoomGuideShown = true;
        		}
        		break;
        	case 2:
        		if (!rotateGuideShown) {
        			ActivityStateChecker.markGuideShown(this, 7);
        			rotateGuideShown = true;
        		}
        		break;
        }
    }
    
	@Override
    public void onPause(){
        super.onPause();

        IronSource.onPause(this);

        //stop the banner refresh
        BannerAdView controller = bannerController;
        if (controller != null) {
            Handler refreshHandler = controller.refreshHandler;
            if (refreshHandler != null) {
                // The pending refresh is removed and the handler dropped, so no banner refresh
                // runs while paused.
                refreshHandler.removeCallbacks(controller.refreshTask);
            }
            controller.refreshHandler = null;
            controller.visible = false;
        }


        //write out the lot
        PhotoEditorView view = photoView;

        SharedPreferences.Editor editor = getSharedPreferences("PHOTOS", MODE_PRIVATE).edit();
        //get the scale factor SCALE_X, SKEW_X, TRANS_X, SCALE_Y, SKEW Y, TRANS_Y, PERSP_0, PERSP_1, PERSP_2
        view.matrix.getValues(view.matrixValues);
        //the counter used for the element ids
        editor.putInt("ELEMENT_COUNTER_VALUE", PhotoEditorView.elementCounter);
        PhotoEditorView.Element selected = view.selectedElement;
        editor.putInt("ELEMENT_CURRENT_SELECTED", selected == null ? -1 : selected.id );
        //save the current bitmap scale etc
        editor.putInt("VIEWPORT_W", view.viewport.width());
        editor.putInt("VIEWPORT_H", view.viewport.height());
        editor.putFloat("BITMAP_SCALE", view.matrixValues[Matrix.MSCALE_X]);
        //the current rotation of the main image
        SharedPreferences.Editor rotationEditor = view.context.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE).edit();
        // The rotation is written with its own editor and committed before the main batch. Both
        // target the same "PHOTOS" file.
        rotationEditor.putInt("BITMAP_ROTATION", view.bitmapRotation);
        rotationEditor.commit();
        //the number of elements we will be saving
        editor.putInt("ELEMENTS_COUNT", view.elements.size());
        //top left corner of the bitmap
        float offset_x = -view.matrixValues[Matrix.MTRANS_X];
        float offset_y = -view.matrixValues[Matrix.MTRANS_Y];

        //for each element, write out the RESID, its ID, the effects and the MATRIX
        for( int i = 0; i < view.elements.size(); ++i ) {
            // Keys are indexed by list position, not element id. Keys left over from an earlier,
            // longer list are not removed, so readers must stop at ELEMENTS_COUNT.
            PhotoEditorView.Element element = view.elements.get( i);

            editor.putInt("array_" + i + "_RESID", element.resId);
            editor.putInt("array_" + i + "_ELEMENTID", element.id);
            editor.putFloat("array_" + i + "_TRANSPARENT", element.transparency);

            editor.putInt("array_" + i + "_HUE", element.hue);
            editor.putInt("array_" + i + "_BRIGHTNESS", element.brightness);
            editor.putInt("array_" + i + "_CONTRAST", element.contrast);
            editor.putInt("array_" + i + "_SATURATION", element.saturation);


            float[]values = new float[9];
            element.matrix.getValues(values);

            for( int j = 0; j < values.length; ++j ) {
                float value = values[j];
                //store the translation relative to the bitmap
                if (j == Matrix.MTRANS_X ) {
                    // Element translations are stored relative to the bitmap's top-left corner.
                    // Example: bitmap translated by 40 and element at 100 is stored as 60. Loading
                    // must add the bitmap offset back.
                    value += offset_x;
                } else if (j == Matrix.MTRANS_Y ) {
                    value += offset_y;
                }
                editor.putFloat("array_"+i+"_MATRIX_"+j, value );
            }
        }

        // commit() writes synchronously, so the whole state is on disk before onPause returns.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        IronSource.onResume(this);

        //resume the banner refresh
        BannerAdView controller = bannerController;
        if (controller != null) {
            // Only in load state 4 does resuming either perform a reload queued while paused, or
            // restart the refresh timer.
            if (controller.state == 4) {
                if (controller.pendingShow) {
                    controller.pendingShow = false;
                    controller.showBanner();
                } else {
                    controller.scheduleRefresh();
                }
            }
            controller.visible = true;
        }

        //hide the loading panel
        loadingPanel.setVisibility( View.GONE );
    }
	

    /**
     * User Pressed Effects button to open up effects panel submenu
     * @param view
     */
    public void onClick_Effects (View view) {

        //already selected effects, deselect to go back
        if( effectsOpen ) {
	        if( isGuideShowing() ) {
	        	dismissGuide();
	        }

        	effectsPanel.startAnimation( hideEffectsPanelAnim );
        } else {
            //go to effects, 'close' my Transformations menu if we have it open
	        if( isGuideShowing() ) {
	        	dismissGuide();
	        }
            // The effects and transformation panels are exclusive. Opening one toggles the other
            // shut first.
            if( transformationOpen ) {
                onClick_Transformation( null );
            }
    	    // The icons and seek bar are refreshed before the panel slides in.
    	    refreshEffectSelection();//selector

    	    effectsPanel.startAnimation(showEffectsPanelAnim);
        }

        photoView.invalidate();
    }
    /**
     * User Pressed Transformation Button
     * @param view
     */
    public void onClick_Transformation (View view) {

        //already selected transformation, deselect to go back
        if( transformationOpen ) {
	        if( isGuideShowing() ) {
	        	dismissGuide();
	        }

            transformationPanel.startAnimation( hideTransformPanelAnim );
        } else {
            //go to Transformation, 'close' my Effects menu if we have it open
	        if( isGuideShowing() ) {
	        	dismissGuide();
	        }

            if (effectsOpen) {
                onClick_Effects( null );
            }

            transformationPanel.startAnimation( showTransformPanelAnim );
        }

        photoView.invalidate();
    }
    /**
     * User Pressed Effects Button to select transparency
     * @param view
     */
	public void onClick_Effect_Transparent (View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }

		if( photoView != null ) {
			effectMode = 0;
			refreshEffectSelection();
		}
	}
    /**
     * User Pressed Effects Button to select HUE
     * @param view
     */
	public void onClick_Effect_Hue (View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }

		if( photoView != null ) {
			effectMode = 1;
			refreshEffectSelection();
		}
	}
    /**
     * User Pressed Effects Button to select Saturation
     * @param view
     */
	public void onClick_Effect_Saturation (View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }

		if( photoView != null ) {
			effectMode = 2;
			refreshEffectSelection();
		}
	}
    /**
     * User Pressed Effects Button to select Brightness
     * @param view
     */
	public void onClick_Effect_Brightness(View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }

		if( photoView != null ) {
			effectMode = 3;
			refreshEffectSelection();
		}
	}
    /**
     * User Pressed Effects Button to select Contrast
     * @param view
     */
    public void onClick_Effect_Contrast (View view) {
        if( isGuideShowing() ) {
            dismissGuide();
        }

        if( photoView != null ) {
            effectMode = 4;
            refreshEffectSelection();
        }
    }


	/**
	 * Adds the element to the list of elements on the canvas
	 * 
	 * @param elementId the id of the added element
	 */
	public void addElementToList( GhostItem item, int elementId ) {
		
 		//show the elements button once there's an element
		if( elementsButton.getVisibility() == View.INVISIBLE ) {
			// The elements button appears with the first element.
			elementsButton.startAnimation(showElementsButtonAnim);
        }
		
		elementsAdapter.add( new ElementListItem( elementId, item ) );
		// After every change, the list is resized to its widest item.
		elementsList.getLayoutParams().width = ImageUtils.maxItemWidth( this, elementsAdapter );
        elementsAdapter.notifyDataSetChanged();
        
	}

	
    /**
     * User clicked HELP Button, display guidelines for the current screen
     * @param view
     */
    public void onClick_Help (View view) {
    	// Help picks the guide for the current screen. Setup takes priority, then no element
    	// selected, then effects, then transformation.
    	if( isGuideShowing() ) { //if we're showing the guide, pressing help closes it
	    	dismissGuide();
	    } else if (bitmapSetupPanel.getVisibility() == View.VISIBLE) {
	        showGuideStep(0);
	    } else if (effectsButton.getVisibility() == View.INVISIBLE){
	        showGuideStep(1);
	    } else if (effectsOpen) {
            showGuideStep(3);
        } else if (transformationOpen) {
            showGuideStep(4);
        } else {
	        showGuideStep(2);
	    }
    }

    /**
     * @param id which button to point at
     * @return a view with a text and an arrow pointing at the button, or null for an unknown id
     */
    public final LinearLayout createGuideStep(int id, int position, int visibility) {
    	Rect r;
    	String str;
    	switch (id) {
    		case 0:  //position rotate left
    			str = resources.getString(R.string.ghost_guide_rotate_left);
                r = getViewRect(R.id.icon_rotate_left);
    			break;
    		case 1: //position rotate right
    			str = resources.getString(R.string.ghost_guide_rotate_right);
    			r = getViewRect(R.id.icon_rotate_right);
    		break;
    		case 2: //position next
    			str = resources.getString(R.string.ghost_guide_rotate_ready);
    			r = getViewRect(R.id.icon_rotate_ready);
    		break;
    		case 3: //position add
    			str = resources.getString(R.string.ghost_guide_add_new_ghost);
    			r = getViewRect(R.id.button_add);
    		break;
    		case 4: //position effects
    			str = getString(R.string.ghost_guide_effects);
    			r = getViewRect(R.id.button_effects);
    		break;
    		case 5: //position transformation
    			str = getString(R.string.ghost_guide_position);
    			r = getViewRect(R.id.button_transformation);
    		break;
    		case 6: //position remove
    			str = getString(R.string.ghost_guide_remove);
    			r = getViewRect(R.id.button_remove);
    		break;
    		case 7: //position all
    			str = getString(R.string.ghost_guide_all_ghost);
    			r = getViewRect(R.id.button_elements);
    		break;
    		case 8: //position transparency
    			str = getString(R.string.ghost_guide_transparency);
    			r = getViewRect(R.id.iv_effect_transparent);
    		break;
    		case 9: //position hue
    			str = getString(R.string.ghost_guide_color);
    			r = getViewRect(R.id.iv_effect_hue);
    		break;
    		case 10: //position saturation
    			str = getString(R.string.ghost_guide_saturation);
    			r = getViewRect(R.id.iv_effect_saturation);
    		break;
    		case 11: //position brightness
    			str = getString(R.string.ghost_guide_brightness);
    			r = getViewRect(R.id.iv_effect_brightness);
    		break;
            case 12: //position contrast
                str = getString(R.string.ghost_guide_contrast);
                r = getViewRect(R.id.iv_effect_contrast);
                break;

            
            case 13: //position mirror vertical
            	str = getString(R.string.ghost_guide_mirror_vertical);
            	r = getViewRect(R.id.button_mirror_vertical);
            break;
            case 14: //position mirror horizontal
            	str = getString(R.string.ghost_guide_mirror_horizontal);
            	r = getViewRect(R.id.button_mirror_horizontal);
            break;
            case 15: //position rotate left
            	str = getString(R.string.ghost_guide_rotate_left);
            	r = getViewRect(R.id.button_rotateleft);
            break;
            case 16: //position rotate right
            	str = getString(R.string.ghost_guide_rotate_right);
            	r = getViewRect(R.id.button_rotateright);
            break;
            case 17: //position zoom in
            	str = getString(R.string.ghost_guide_zoom_in);
            	r = getViewRect(R.id.button_zoomin);
            break;
            case 18: //position zoom out
            	str = getString(R.string.ghost_guide_zoom_out);
            	r = getViewRect(R.id.button_zoomout);
            break;
            case 19: //position left
            	str = getString(R.string.ghost_guide_left);
            	r = getViewRect(R.id.button_left);
            break;
            case 20: //position right
            	str = getString(R.string.ghost_guide_right);
            	r = getViewRect(R.id.button_right);
            break;
            case 21: //position up
            	str = getString(R.string.ghost_guide_up);
            	r = getViewRect(R.id.button_up);
            break;
            case 22: //position down
            	str = getString(R.string.ghost_guide_down);
            	r = getViewRect(R.id.button_down);
            break;
            default:
                return null;
    	}


		// The numbers 0..22 map to fixed strings and target views. Any other id returns null,
		// which addView would reject.
		LinearLayout guideArrow = new GuideBubble(this, r, str, position);
		
		guideArrow.setOrientation(LinearLayout.VERTICAL);
		guideArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		guideArrow.setVisibility( visibility );
		
		return guideArrow;
    }
    
    
	/**
	 * retrieves the location/dimension of the view with the given id in global coordinates
	 * @param id the id of the view
	 * @return the rect of the view
	 */
	public final Rect getViewRect(final int id) {
		// The view must exist in this layout, or findViewById returns null and the next line
		// fails.
		View view = findViewById(id);
		
	    // coords is shared between calls. The Rect copies the values out before the next call can
	    // overwrite them.
	    view.getLocationOnScreen(coords);
	    
	    return new Rect(coords[0], coords[1], coords[0] + view.getWidth(), coords[1] + view.getHeight());
	}
	
	
	public void dismissGuide() {
		
    	// Steps 5, 6 and 7 double as the drag, zoom and rotate guide ids. The in-memory flags are
    	// kept in line with what markGuideShown records.
    	if (currentGuideStep == 5) {
    		dragGuideShown = true;
    	} else if (currentGuideStep == 6) {
    		zoomGuideShown = true;
    	} else if (currentGuideStep == 7) {
    		rotateGuideShown = true;
    	}


    	
    	photoView.setAcceptTouchEvents(true);
    	// Whatever step was last shown is recorded as seen, including steps 0..4.
    	ActivityStateChecker.markGuideShown(this, currentGuideStep);
    	// Visibility only becomes GONE when the 150 ms fade-out ends. Until then isGuideShowing
    	// still returns true, and another dismiss restarts the fade.
    	guideLayout.startAnimation(fadeOutAnim);
	}
	
	public boolean isGuideShowing() {
		return guideLayout.getVisibility() == View.VISIBLE;
	}
	
	/*
	 * listener for clicking on the 'elements' button
	 */
    public void onClick_Elements (View view) {

	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
    	if( elementsList.getVisibility() == View.VISIBLE ) {

    		//hide the elements list
    		elementsList.startAnimation( hideElementsListAnim );
    		
    		
    	} else {
    		elementsList.startAnimation(showElementsListAnim);
    	}

        photoView.invalidate();
    }
	
	/*
	 * listener for clicking on the 'ok' on the bitmap setup screen
	 */
    public void onClick_BitmapSetup_OK (View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
	    
	    //edit preferences so that we don't see bitmap setup again
	    SharedPreferences.Editor preferencesEditor = appContext.getSharedPreferences("PHOTOS", MODE_PRIVATE).edit();     
        preferencesEditor.putBoolean("BITMAP_SETUP", false);
        preferencesEditor.commit();
        
		//switch to edit mode
        setBitmapSetupMode(false);

	}
	/*
	 * listener for clicking on the 'rotateLeft' on the bitmap setup section
	 */
    public void onClick_BitmapSetup_RotateLeft (View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
	    if( photoView != null ) {
            // The tracked rotation changes in 90-degree steps with no wrap, e.g. -90, -180, -270,
            // -360.
            photoView.bitmapRotation -= 90;
            photoView.rotateBitmap( -90 );
            photoView.bitmapRotated = true;
            photoView.invalidate();
	    }
	}
	/*
	 * listener for clicking on the 'rotateRight' on the bitmap setup section
	 */
    public void onClick_BitmapSetup_RotateRight (View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
	    if( photoView != null ) {
            photoView.bitmapRotation += 90;
            photoView.rotateBitmap( 90 );
            photoView.bitmapRotated = true;
            photoView.invalidate();
	    }
	}

	
	/*
	 * listener for clicking on the 'add' button, opens the ghost picker
	 */
    public void onClick_Add (View view) {

    	if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
    	
        Intent intent = new Intent( appContext, AddElementActivity.class );
		intent.putExtra( "RUNFROMACTIVITY", true );
		startActivityForResult(intent, 1);
	}
	/*
	 * Receives the ghost chosen in AddElementActivity
	 */
	@Override
	public void onActivityResult( int requestCode, int result, Intent data ) {
		//we wanted an image to overlay
        if( requestCode == 1 ) {

        	if( result == RESULT_OK ) {
        		// An id with no matching ghost falls back to the first ghost, so GhostItems.ghosts
        		// must not be empty.
        		int ghostId = data.getIntExtra( "GHOST_ID", GhostItems.ghosts[0].index);
        		GhostItem item = GhostItems.ghosts[0]; //fall back to the first ghost
        		for( int index = 0; index < GhostItems.ghosts.length; ++index ) {
        			if( GhostItems.ghosts[index].index == ghostId ) {
        				item = GhostItems.ghosts[index];
        				break;
        			}
        		}
        		
        		if( item != null ) {
        			PhotoEditorView view = photoView;
        			view.selectedElement = view.new Element( item.drawableRes, item.alpha, -1 );
        			view.notifySelection();
        			// The new element is selected before it is added to the list, and the listener
        			// is notified in between.
        			view.elements.add( view.selectedElement );
        			view.invalidate();
        			// The list entry uses the id the view's element ended up with.
        			addElementToList( item, view.selectedElement.id );
        		}
	        
	        }
        }
	}
	
	/*
	 * listener for clicking on the 'remove' button, removes the selected element
	 */
    public void onClick_Remove(View view) {
    	if( isGuideShowing() ) {
	    	dismissGuide();
	    }
    	
    	
    	// -1 means nothing was removed, so the adapter is left alone.
    	int itemId = -1;
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		itemId = element.id;
        		//just remove this particular 'item'
        		synchronized (photoView.elementsLock) {
        			// Removal and deselection happen under elementsLock. The selection listener
        			// therefore also runs while the lock is held.
        			photoView.elements.remove( photoView.selectedElement );
        			photoView.selectedElement = null;
        			ElementSelectionListener listener = photoView.elementSelectedListener;
        			if( listener != null ) {
        				listener.onSelectedElementChanged( null );
        			}
        		}
        		photoView.invalidate();
        	}
        }
        
        //remove it from the list of elements
        if( itemId != -1 ) {
			// The list entry is matched by element id, and only the first match is removed.
			final int count = elementsAdapter.getCount();
			for( int index = 0; index < count; ++index ) {
				ElementListItem item = elementsAdapter.getItem( index );
				if( item.id == itemId ) {
					elementsAdapter.remove( item );
					elementsList.getLayoutParams().width = ImageUtils.maxItemWidth( this, elementsAdapter );
	        		elementsAdapter.notifyDataSetChanged();
					break;
				}
			}
        }
        // The elements button is hidden only once no elements remain.
        if( photoView.getMyElementsCount() == 0 ) {
        	if( elementsButton.getVisibility() == View.VISIBLE ) {
        		elementsButton.startAnimation(hideElementsButtonAnim);
    		}
        }
    }
	
	/*
	 * listener for clicking on the 'left' button, move the element one left
	 */
    public void onClick_Left(View view) {
    	
    	if( isGuideShowing() ) {
	    	dismissGuide();
	    }
    	
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		// The element moves by 1 px per call in screen space.
        		element.matrix.postTranslate(-1, 0);
        		photoView.invalidate();
        	}
        }
        if (!dragGuideShown) {
			showGuideStep(5);
		}
    }
	
	/*
	 * listener for clicking on the 'right' button, move the element one right
	 */
    public void onClick_Right(View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		element.matrix.postTranslate(1, 0);
        		photoView.invalidate();
        	}
        }
        if (!dragGuideShown) {
			showGuideStep(5);
		}
        
    	
    }
	
	/*
	 * listener for clicking on the 'up' button, move the element one up
	 */
    public void onClick_Up(View view) {
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		element.matrix.postTranslate(0, -1);
        		photoView.invalidate();
        	}
        }
        if (!dragGuideShown) {
			showGuideStep(5);
		}
    	
    	
    }

	/*
	 * listener for clicking on the 'down' button, move the element one down
	 */
    public void onClick_Down(View view) {

	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		element.matrix.postTranslate(0, 1);
        		photoView.invalidate();
        	}
        }
        if (!dragGuideShown) {
			showGuideStep(5);
		}
    
    }
	
	/*
	 * listener for clicking on the 'zoom out' button, scale the element around its center
	 */
    public void onClick_ZoomOut(View view) {
    	
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		// postScale applies after the existing transform, so the pivot is the mapped
        		// on-screen centre. Each call scales by 0.5 percent.
        		element.matrix.postScale( 0.995f, 0.995f, element.getMappedLeft() + element.getMappedWidth() / 2, element.getMappedTop() + element.getMappedHeight() / 2 );
        		photoView.invalidate();
        	}
        }
        if (!zoomGuideShown) {
    		showGuideStep(6);
    	}
    }
	
	/*
	 * listener for clicking on the 'zoom in' button, scale the element around its center
	 */
    public void onClick_ZoomIn(View view) {

    	if( isGuideShowing() ) {
	    	dismissGuide();
	    }
    	
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		element.matrix.postScale( 1.005f, 1.005f, element.getMappedLeft() + element.getMappedWidth() / 2, element.getMappedTop() + element.getMappedHeight() / 2 );
        		photoView.invalidate();
        	}
        }

        if (!zoomGuideShown) {
    		showGuideStep(6);
    	}
    }
	
	/*
	 * listener for clicking on the 'rotate left' button
	 */
    public void onClick_RotateLeft(View view) {
    	
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
        	if( element != null ) {
        		// The element is rotated 1 degree per call about its mapped centre.
        		element.matrix.postRotate(-1, element.getMappedLeft() + element.getMappedWidth() / 2, element.getMappedTop() + element.getMappedHeight() / 2);
        		photoView.invalidate();
        	}
        }

        if (!rotateGuideShown) {
    		showGuideStep(7);
    	}
    }
	
	/*
	 * listener for clicking on the 'rotate right' button
	 */
    public void onClick_RotateRight(View view) {
    	
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
            if( element != null ) {
                element.matrix.postRotate(1, element.getMappedLeft() + element.getMappedWidth() / 2, element.getMappedTop() + element.getMappedHeight() / 2);
                photoView.invalidate();
            }
        }

        if (!rotateGuideShown) {
    		showGuideStep(7);
    	}
    }
	
	/*
	 * listener for clicking on the 'vertical mirror' button
	 */
    public void onClick_MirrorVertical(View view) {
    	
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
            if( element != null ) {
                // preScale flips in the element's own coordinates before its existing transform.
                // The pivot is therefore the unmapped centre (width/2, height/2), not the
                // on-screen centre.
                element.matrix.preScale(1, -1, element.width / 2, element.height / 2);
                photoView.invalidate();
            }
        }
    }

	/*
	 * listener for clicking on the 'horizontal mirror' button
	 */
    public void onClick_MirrorHorizontal(View view) {
    	
	    if( isGuideShowing() ) {
	    	dismissGuide();
	    }
	    
        if( photoView != null ) {
            PhotoEditorView.Element element = photoView.selectedElement;
            if( element != null ) {
                element.matrix.preScale(-1, 1, element.width / 2, element.height / 2);
                photoView.invalidate();
            }
        }

    }
	
	/*
	 * listener for clicking on the 'done' button, generates the final bitmap
	 */
    public void onClick_Done(View view) {
    	if( isGuideShowing() ) {
            dismissGuide();
        }
        
    	
        // onResume hides the loading panel again when this screen is shown after saving.
        loadingPanel.startAnimation( fadeInAnim );
        loadingPanel.setVisibility( View.VISIBLE );
        // The activity is passed twice, once as context and once as callback.
        SaveBitmapTask task = new SaveBitmapTask( this, this );
        task.execute( photoView );

	}
	
	/*
	 * closes the open panels before leaving the activity
	 */
	@Override
	public void onBackPressed() {
		// Each back press closes one layer, in this order: effects, transformation, elements list.
		// Only then does the activity close.
		if(effectsOpen){
			onClick_Effects( null );
		} else if(transformationOpen){
            onClick_Transformation( null );
        } else
        	if (elementsList.getVisibility() == View.VISIBLE) {
        		onClick_Elements(null);
        	} else {
                super.onBackPressed();
            }
	}

    /*
     * show/hide the bitmap setup
     */
    public final void setBitmapSetupMode (boolean isSetupMode) {

        //hide the done button and lock the bitmap from gestures while in setup mode
    	if (isSetupMode) {
	        // Entering setup sets visibility directly. Leaving animates, and the animation
	        // listeners handle the end state.
	        globalDoneButton.setVisibility(View.INVISIBLE);
	        bitmapSetupPanel.setVisibility(View.VISIBLE);
	        mainBottomPanel.setVisibility(View.INVISIBLE);
    	} else {
	        globalDoneButton.setVisibility(View.VISIBLE);
	        bitmapSetupPanel.startAnimation(hideBitmapSetupAnim);
	        mainBottomPanel.startAnimation(showMainPanelAnim);
    	}
        // While locked, the bitmap is held still during setup.
        photoView.locked = isSetupMode;
    }

    /**
     * Shows the guidelines for the given step
     * @param step 0 bitmap setup, 1 add, 2 element buttons, 3 effects, 4 transformations, 5 drag, 6 zoom, 7 rotate
     */
    public final void showGuideStep(final int step) {
    	currentGuideStep = step;


    	//whether we are in portrait mode or landscape mode -- affects the location of some elements
    	boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    	
    	//destroy what we have created
    	guideLayout.removeAllViews();
    	
        String dialogTitle;
        String dialogButton;
        int indexArrow;
        boolean alignToBottom;
    	switch (step) {
    	case 0:
            dialogTitle = resources.getString(R.string.ghost_guide_rotate_first_title);
            guideLayout.addView(createGuideStep(0, 0, View.VISIBLE));
            guideLayout.addView(createGuideStep(1, 1, View.VISIBLE));
            guideLayout.addView(createGuideStep(2, 2, View.VISIBLE));
            dialogButton = null;
            indexArrow = 2;
            alignToBottom = false;
        break;
    	case 1:
            guideLayout.addView(createGuideStep(3, 1, View.VISIBLE));
            dialogTitle = null;
            dialogButton = null;
            indexArrow = 0;
            alignToBottom = false;
    	break;
    	case 2:
            guideLayout.addView(createGuideStep(4, 0, View.VISIBLE));
            guideLayout.addView(createGuideStep(5, 1, View.VISIBLE));
            guideLayout.addView(createGuideStep(6, 2, View.VISIBLE));
            guideLayout.addView(createGuideStep(7, 3, View.VISIBLE));
            dialogTitle = null;
            dialogButton = null;
            indexArrow = 3;
            alignToBottom = false;
    	break;
    	case 3:
            guideLayout.addView(createGuideStep(8, 4, View.VISIBLE));
            guideLayout.addView(createGuideStep(9, 3, View.VISIBLE));
            guideLayout.addView(createGuideStep(10, 2, View.VISIBLE));
            guideLayout.addView(createGuideStep(11, 1, View.VISIBLE));
            guideLayout.addView(createGuideStep(12, 0, View.VISIBLE));
            dialogTitle = null;
            dialogButton = null;
            indexArrow = 0;
            alignToBottom = false;
    	break;
    	case 4:
            dialogButton = resources.getString(R.string.ghost_guide_next_button);
            if (isLandscape) {
                guideLayout.addView(createGuideStep(14, 0, View.VISIBLE));
                guideLayout.addView(createGuideStep(13, 1, View.VISIBLE));
                guideLayout.addView(createGuideStep(15, 2, View.VISIBLE));
                // In landscape, rotate right reuses position 2, so it gets the same bubble height
                // as rotate left.
                guideLayout.addView(createGuideStep(16, 2, View.VISIBLE));
                guideLayout.addView(createGuideStep(17, 1, View.VISIBLE));
                guideLayout.addView(createGuideStep(18, 0, View.VISIBLE));
                // indexArrow is a child index into guideLayout, so it must stay in step with the
                // addView order above.
                indexArrow = 2;
            } else {
                guideLayout.addView(createGuideStep(14, 0, View.VISIBLE));
                guideLayout.addView(createGuideStep(13, 1, View.VISIBLE));
                guideLayout.addView(createGuideStep(15, 2, View.VISIBLE));
                guideLayout.addView(createGuideStep(16, 4, View.VISIBLE));
                guideLayout.addView(createGuideStep(17, 1, View.VISIBLE));
                guideLayout.addView(createGuideStep(18, 0, View.VISIBLE));
                indexArrow = 3;
            }

            //the arrow buttons are shown on the second page
            guideLayout.addView(createGuideStep(19, 0, View.INVISIBLE));
            // Page-two bubbles are added INVISIBLE so their positions are measured now and only
            // their visibility changes later.
            guideLayout.addView(createGuideStep(20, 1, View.INVISIBLE));
            guideLayout.addView(createGuideStep(21, 2, View.INVISIBLE));
            guideLayout.addView(createGuideStep(22, 3, View.INVISIBLE));
            dialogTitle = null;
            alignToBottom = false;
        break;
    	case 5:
	        guideLayout.addView(new GestureHint(this, R.drawable.touch_gesture_drag, resources.getString(R.string.ghost_guide_drag)));
	        dialogTitle = null;
	        dialogButton = resources.getString(R.string.ghost_guide_understand_button);
	        indexArrow = 0;
	        alignToBottom = true;
        break;
    	case 6:
	        guideLayout.addView(new GestureHint(this, R.drawable.touch_gesture_zoom, resources.getString(R.string.ghost_guide_zoom)));
	        dialogTitle = null;
	        dialogButton = resources.getString(R.string.ghost_guide_understand_button);
	        indexArrow = 0;
	        alignToBottom = true;
        break;
    	case 7:
	        guideLayout.addView(new GestureHint(this, R.drawable.touch_gesture_rotate, resources.getString(R.string.ghost_guide_rotate)));
	        dialogTitle = null;
	        dialogButton = resources.getString(R.string.ghost_guide_understand_button);
	        indexArrow = 0;
	        alignToBottom = true;
        break;
        default:
            dialogTitle = null;
            dialogButton = null;
            // Integer.MIN_VALUE means no dialog. In that case a tap anywhere on the guide layer
            // runs clickListener.
            indexArrow = Integer.MIN_VALUE; //no dialog, a click on the guide closes it
            alignToBottom = false;
        break;
    	}

        View.OnClickListener clickListener = new View.OnClickListener() {
            // expanded belongs to this listener instance. Each showGuideStep call therefore starts
            // the transformation guide on its first page.
            boolean expanded = false;

            @Override
            public void onClick(View view) {
                // Step 4 takes two clicks: the first switches pages, the second dismisses.
                if( step == 4 && !this.expanded) {
                    this.expanded = true;
                    //show the second page of the transformation guide
                    for( int i = 0; i < guideLayout.getChildCount(); ++i) {
                        // The first 6 children are page one's bubbles and are hidden. The four
                        // arrow bubbles and the dialog (child 10) become visible. The 6 must match
                        // the number of page-one bubbles added in case 4.
                        guideLayout.getChildAt(i).setVisibility(i < 6 ? View.INVISIBLE : View.VISIBLE);
                    }
                } else {
                    dismissGuide();
                }
            }
        };

        if (indexArrow != Integer.MIN_VALUE) {
            GuideDialog guide = new GuideDialog(this, dialogTitle, dialogButton, indexArrow, alignToBottom, clickListener);
            guideLayout.addView(guide, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // With a dialog present, only its button dismisses. Taps on the layer itself are
            // ignored.
            guideLayout.setOnClickListener(null);
        } else {
        	//pressing on the screen should fade out this view
	        guideLayout.setOnClickListener(clickListener);

        }

    	// Touches to the editor are blocked until dismissGuide re-enables them.
    	guideLayout.startAnimation(fadeInAnim);
        guideLayout.setVisibility(View.VISIBLE);
        //keep touches away from the editor while the guide is shown
        photoView.setAcceptTouchEvents(false);
    }

	/*
	 * keeps the bitmap across a configuration change
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		PhotoEditorView view = photoView;
		// Nothing is retained when there is no editor view. onCreate then decodes again.
		if (view != null) {
			RetainedState retainedState = new RetainedState();
			retainedState.bitmap = view.getBitmap();
            retainedState.baseline = photoView.getBitmapRotation();
			return retainedState;
		}
		return null;
	}

	/*
	 * release the banner when destroying the activity
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();


        // The banner is destroyed first and then detached from its container.
        if (bannerLayout != null) {
            //destroy the banner
            IronSource.destroyBanner(bannerLayout);
        }
        if (bannerContainer != null) {
            //remove the banner from its container
            bannerContainer.removeView(bannerLayout);
        }
	}


    public class GuideBubble extends LinearLayout {
    	public Rect r;
    	public GuideBubble(Context context, Rect r, String str, int position) {
	        super(context);
	        this.r = r;

	        TextView guideText = new TextView(context);
	        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        textParams.gravity = Gravity.CENTER_HORIZONTAL;
	        guideText.setLayoutParams(textParams);
	        guideText.setText(str);
	        // Text size also grows with position, 20 sp at position 0.
	        guideText.setTextSize(position+20);
            guideText.setTypeface(guideTypeface);
	        guideText.setGravity(Gravity.CENTER_HORIZONTAL);

	        guideText.setTextColor(Color.WHITE);

	        // The Paint is used only to read back the same size as the text. The arrow length is
	        // (4 + 2 * position) text sizes. Example: position 2 gives text size 22 and an arrow
	        // of 8 * 22 = 176 px. A higher position therefore lifts its label further above the
	        // target.
	        Paint p = new Paint();
	        p.setTextSize(position+20);
            p.setTypeface(guideTypeface);

	        //arrow length grows with the position
	        int len = (4+2*position) * (int)p.getTextSize();

	        //arrow below the text
	        ImageView arrow = new ImageView(context);
	        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, len);
	        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
	        arrow.setLayoutParams(arrowParams);
	        arrow.setAdjustViewBounds(true);
	        arrow.setScaleType(ImageView.ScaleType.FIT_XY);

	        Resources res = getResources();
	        Drawable drawable = res.getDrawable(R.drawable.guide_arrow);
	        arrow.setImageDrawable(drawable);

	        addView(guideText);
	        addView(arrow);
    	}
    	
    	/* to keep track of the dimensions of the view */
    	public int lastMeasuredWidth;
    	public int lastMeasuredHeight;
    	@Override
    	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    		// setLayoutParams below requests another layout. The last-measured check stops the
    		// margins being recomputed when the size has not changed.
    		int width = getMeasuredWidth();
    		int height = getMeasuredHeight();
    		
    		//the dimensions have actually changed
    		if (lastMeasuredWidth != width || lastMeasuredHeight != height) {
    			
                LinearLayout.LayoutParams lp = null;

    			//the width of the device's screen
    			int sw;
    			
    			if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    				ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
    				sw = ImageUtils.screenMinSide;
    			} else {
    				ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
    				sw = ImageUtils.screenMaxSide;
    			}
    			
    			
    			// This cast requires the bubble to be a direct child of a RelativeLayout, which
    			// guideLayout is.
    			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
    			
    			//center this view over the target
    			int me_x = r.left + r.width()/2 - width/2;
    			
                // lw is the largest left margin that keeps the whole bubble on screen. Example:
                // screen 1080, bubble 300 gives 780.
                int lw = sw - width;


    			//this is overdrawing so compensate by moving it within the parent's bounds
    			if (me_x < 0) {
                	// The bubble is centred over the target, e.g. target 100..180 with bubble
                	// width 300 gives -10. When it would start left of the screen, the bubble is
                	// pinned at 0 and the arrow (child 1) is shifted left by the overflow so it
                	// still points at the target.
                	lp = (LinearLayout.LayoutParams) getChildAt(1).getLayoutParams();
                    lp.leftMargin += me_x;
                	me_x = 0;
                } else
    			    	
            		//overdrawing the right hand side of the screen - compensate
            		if (me_x > lw) {
                    	// Same for the right edge. Example: me_x 800 with lw 780 pins the bubble
                    	// at 780 and moves the arrow 20 px further right.
                    	lp = (LinearLayout.LayoutParams) getChildAt(1).getLayoutParams();
                        lp.leftMargin = (me_x - lw) + lp.leftMargin;
                        me_x = lw;
                    }

    			params.leftMargin = me_x;
    			// The bubble sits directly above the target, so its bottom (the arrow tip) touches
    			// the target's top.
    			params.topMargin = r.top - height;
    			
    			//overdrawing the top of the screen
            	if (params.topMargin < 0) {
                	// If the bubble would start above the screen, the arrow is shortened by the
                	// overflow and the bubble is pinned at the top. lp is reused when a horizontal
                	// fix already fetched it.
                	if (lp == null) {
                		lp = (LinearLayout.LayoutParams) getChildAt(1).getLayoutParams();
                	}
                	lp.height += (params.topMargin);
                	params.topMargin = 0;
            	}

            	//now set the dimensions with the settings
            	setLayoutParams(params);

    			
    			//now set the dimensions
    			lastMeasuredWidth = width;
    			lastMeasuredHeight = height;
    		}
    	}
    }

    @Override
    public void onBannerAdLoaded() {
        // Called after a banner ad has been successfully loaded
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        });
    }
    // Called after a banner has attempted to load an ad but failed.
    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All views are removed, including the IronSource layout, before the fallback
                // banner controller takes over. UI changes are posted with runOnUiThread.
                bannerContainer.removeAllViews();
                bannerController.showBanner();
            }
        });
    }
    @Override
    public void onBannerAdClicked() {
        // Called after a banner has been clicked.
    }

    @Override
    public void onBannerAdScreenPresented() {
        // Called when a banner is about to present a full screen content.
    }

    @Override
    public void onBannerAdScreenDismissed() {
        // Called after a full screen content has been dismissed
    }

    @Override
    public void onBannerAdLeftApplication() {
        // Called when a user would be taken out of the application context.
    }


    public class GestureHint extends LinearLayout {
        public GestureHint(Context context, int imageId, String str) {
            super(context);


            setOrientation(LinearLayout.VERTICAL);
            ImageView iv = new ImageView(context);
            // The icon width is gestureIconWidth, computed in onCreate from the screen side for
            // the current orientation.
            LayoutParams lp = new LayoutParams( gestureIconWidth, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            iv.setLayoutParams(lp);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(imageId);

            //now the text, beneath the image
            int margin = -1;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                margin = ImageUtils.screenMinSide/8;
            } else {
                ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                margin = ImageUtils.screenMaxSide/8;
            }

            TextView textView = new TextView(context);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The side margins are an eighth of the screen width, e.g. 1080 gives 135.
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(23);
            textView.setText(str);

            addView(iv);
            addView(textView);


        }
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

            int screenHeight = -1;
            int screenWidth = -1;
			if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                screenWidth = ImageUtils.screenMinSide;
            } else {
                ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                screenWidth = ImageUtils.screenMaxSide;
            }

			if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                screenHeight = ImageUtils.screenMaxSide;
            } else {
                ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                screenHeight = ImageUtils.screenMinSide;
            }

            //center on the screen
            params.topMargin = (screenHeight-h)/2;
            // The hint is centred on the screen. Example: 1080x1920 with a 600x800 hint gives left
            // 240 and top 560. A hint larger than the screen gets negative margins.
            params.leftMargin = (screenWidth-w)/2;
            
            
            //set the layout params
            setLayoutParams(params);
        }
    }

    public class GuideDialog extends LinearLayout {
    	public int childIndexToAlignWith;
    	public boolean alignToBottom;
    	public GuideDialog(Context context, String dialogTitle, String dialogButton,
    			int childIndexToAlignWith, boolean align_to_bottom, final OnClickListener onClickListener) {
    		
    		super(context);

            this.childIndexToAlignWith = childIndexToAlignWith;
            this.alignToBottom = align_to_bottom;
            
	        setOrientation(LinearLayout.VERTICAL);

	        if (dialogTitle != null) {
		        TextView guideText = new TextView(context);
		        LayoutParams alignCenterHorizontal = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        alignCenterHorizontal.gravity = Gravity.CENTER_HORIZONTAL;
		        // This is 3 dp in pixels, e.g. 480 dpi gives 3 * 3 = 9 px.
		        alignCenterHorizontal.bottomMargin = (int) (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 3.0f);
		        guideText.setLayoutParams(alignCenterHorizontal);
		        guideText.setText(dialogTitle);
		    	guideText.setTextSize(20);
		        guideText.setGravity(Gravity.CENTER_HORIZONTAL);
		        guideText.setTextColor(Color.WHITE);
		        addView(guideText);
	        }
	        
	        //not every guide has a button
	    	if (dialogButton != null) {
		        Button guideButton = new Button(context);
		        LayoutParams alignCenterHorizontal2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        alignCenterHorizontal2.gravity = Gravity.CENTER_HORIZONTAL;
		        guideButton.setLayoutParams(alignCenterHorizontal2);
		        guideButton.setText(dialogButton);
		        guideButton.setTextColor(Color.WHITE);
		        guideButton.setGravity(Gravity.CENTER);
		        Resources res = context.getResources();
				Drawable drawable = res.getDrawable(R.drawable.button_menu);
				guideButton.setBackgroundDrawable(drawable);
		        addView(guideButton);
		        // The button uses the same listener as the guide layer, so it pages or dismisses
		        // as in showGuideStep.
		        guideButton.setOnClickListener(onClickListener);
	    	}
    	}
    	
    	//position the dialog relative to the guide child it belongs to
    	@Override
    	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    		
    		// A dialog with neither a title nor a button has no children. It skips positioning and
    		// keeps its default layout params.
    		if (getChildCount() > 0) {
	    		// The index counts children of guideLayout in the order showGuideStep added them.
	    		// This dialog is added last, so it is never its own target. Reordering those
	    		// addView calls changes which bubble the dialog lines up with.
	    		View target = guideLayout.getChildAt(childIndexToAlignWith);
	
	            // The target's topMargin is read as its top edge, so the target must already have
	            // its margins set by its own onMeasure.
	            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) target.getLayoutParams();
	            int top = lp.topMargin;
	            int bottom = top + target.getMeasuredHeight();
	            int h = getMeasuredHeight();
	            
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();


	            //place below the aligned child, or above it
	            if (alignToBottom) {
                	// The screen height depends on orientation: the long side in portrait, the
                	// short side in landscape.
                	int sh;
                	if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                		ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                		sh = ImageUtils.screenMaxSide;
                	} else {
                		ImageUtils.cacheScreenSize(PhotoEditorActivity.this);
                		sh = ImageUtils.screenMinSide;
                	}

                	//keep the guide within the screen bounds
                    int awayFromHottestGuideButWithinScreenBounds = sh-h;
                    int atLeastJustBelowHottestGuide = bottom;
                    int midwayBetweenHottestGuideAndScreenBottom = ( sh - bottom) / 2;


                    // The dialog is placed halfway between the target's bottom and the screen
                    // bottom, but never lower than the screen allows. Example: sh 1920, bottom
                    // 1000, h 200 gives min(1720, 1000 + 460) = 1460.
                    params.topMargin = Math.min(awayFromHottestGuideButWithinScreenBounds,
                                                       atLeastJustBelowHottestGuide + midwayBetweenHottestGuideAndScreenBottom);
                } else {
                	// The dialog is placed at half of the space left above the target, and never
                	// above zero. Example: top 800, h 200 gives (800 - 200) / 2 = 300.
                	params.topMargin = Math.max(0, (top-h)/2);
                }

                setLayoutParams(params);
    		}
    	}
    }


}
