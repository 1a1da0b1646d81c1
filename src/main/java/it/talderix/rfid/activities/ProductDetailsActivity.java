/*
 * Shows a product detail screen: the action bar and collapsing toolbar titles are hidden, two
 * header images and an expandable text block are filled from resources, and a memo time picker and
 * two switches are wired up. Tapping the memo title, label or value opens a 24-hour
 * TimePickerDialog seeded from the shared static calendar. The picked time is written back to that
 * calendar and shown in the memo value as "h HH:mm". Each switch toggles the visibility of its
 * value view, and both switch states are saved under "showMemo" and "showDeadline" and applied
 * again on recreation.
 */
package it.talderix.rfid.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import cc.commonsense.widgets.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import it.talderix.rfid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProductDetailsActivity extends TalderixActivity {



    Switch mMemoSwitch;
    Switch mDeadlineSwitch;

    TextView mMemoTextView;
    TextView mDeadlineTextView;

    /**
     * Shared by every instance of the activity and used here only inside the time-set callback on
     * the UI thread; "HH:mm" is 24-hour, so 9:05 pm formats as "21:05".
     */
    static final SimpleDateFormat sDATE_FMT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Holds the last picked time for the whole process, across activity instances, starting at the
     * moment the class was loaded; it both seeds the picker and feeds the formatter.
     */
    static final Calendar sCALENDAR = Calendar.getInstance();


    /**
     * Only hour and minute are changed, so the calendar keeps its original date; e.g. hourOfDay 7
     * and minute 30 make the memo read "h 07:30".
     */
    final TimePickerDialog.OnTimeSetListener mTimePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                    sCALENDAR.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    sCALENDAR.set(Calendar.MINUTE, minute);

                    mMemoTextView.setText(String.format(Locale.getDefault(), "h %s", sDATE_FMT.format(sCALENDAR.getTime())));
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        if(collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitleEnabled(false);
        }

            ImageView imageView1 = findViewById(R.id.image1);
            if (imageView1 != null) {
		imageView1.setImageResource(R.drawable.header);
            }

            ImageView imageView2 = findViewById(R.id.image2);
        if (imageView2 != null) {
	    imageView2.setImageResource(R.drawable.immagine_prodotto);
        }

        ExpandableTextView expandableTextView = findViewById(R.id.expandable_text_view);
        if (expandableTextView != null) {
            expandableTextView.setText(getString(R.string.dummy_lorem_ipsum));
        }

        TextView memoTitle = findViewById(R.id.memo_title);
        if (memoTitle != null) {
            memoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog();
                }
            });
        }

        TextView memoLabel = findViewById(R.id.memo_label);
        if (memoLabel != null) {
            memoLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog();
                }
            });
        }

        mMemoTextView = findViewById(R.id.memo_value);
        if (mMemoTextView != null) {
            // Starts hidden and becomes visible only through the memo switch listener below,
            // including when a saved checked state is applied at the end of onCreate.
            mMemoTextView.setVisibility(View.INVISIBLE);
            mMemoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog();
                }
            });
        }

        mMemoSwitch = findViewById(R.id.switch1);
        if (mMemoSwitch != null) {
            mMemoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // buttonView.isChecked() is the same value as isChecked here, so visibility
                    // always mirrors the switch's current state.
                    mMemoTextView.setVisibility(buttonView.isChecked() ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

        mDeadlineTextView = findViewById(R.id.deadline_value);

        mDeadlineSwitch = findViewById(R.id.switch2);
        if (mDeadlineSwitch != null) {
            // The deadline value starts hidden only when the deadline switch exists, and from then
            // on follows that switch's checked state.
            mDeadlineTextView.setVisibility(View.INVISIBLE);
            mDeadlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mDeadlineTextView.setVisibility(buttonView.isChecked() ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }




        // The listeners are registered above, so setChecked fires them whenever the saved value
        // differs from the current unchecked state, revealing the value views; a saved false
        // changes nothing and they stay hidden.
        if(savedInstanceState != null){
            if(mMemoSwitch != null)
            mMemoSwitch.setChecked(savedInstanceState.getBoolean("showMemo", false));
            if(mDeadlineSwitch != null)
            mDeadlineSwitch.setChecked(savedInstanceState.getBoolean("showDeadline", false));
        }
    }



    /**
     * Both flags are stored before super, then read straight back from the same bundle and applied
     * to the switches, which therefore end in the state they already had.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle){
        bundle.putBoolean("showMemo", mMemoSwitch.isChecked());
        if(mDeadlineSwitch != null)
            bundle.putBoolean("showDeadline", mDeadlineSwitch.isChecked());
        super.onSaveInstanceState(bundle);

        if(mMemoSwitch != null)
            mMemoSwitch.setChecked(bundle.getBoolean("showMemo", false));
        if(mDeadlineSwitch != null)
            mDeadlineSwitch.setChecked(bundle.getBoolean("showDeadline", false));

    }



    /**
     * Runs after onStart and after super has restored the view hierarchy, so these saved flags
     * take precedence over any checked state the switches restored for themselves.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(mMemoSwitch != null)
            mMemoSwitch.setChecked(savedInstanceState.getBoolean("showMemo", false));
        if(mDeadlineSwitch != null)
            mDeadlineSwitch.setChecked(savedInstanceState.getBoolean("showDeadline", false));
    }

    /**
     * When the view has not been laid out, its height is 0, so a one-shot pre-draw listener
     * removes itself and retries; once a height exists, Glide scales the image with fitCenter to
     * the original width and the view's height and caches with DiskCacheStrategy.ALL.
     */
    private void load(final ImageView imageView, final String url) {
        if (imageView.getHeight() == 0) {
            // wait for layout so the view height is known
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    load(imageView, url);
                    return true;
                }
            });
        } else {
            Glide
                    .with(imageView.getContext())
                    .load(url)
                    .fitCenter()
                    .override(Target.SIZE_ORIGINAL, imageView.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Seeding from the shared calendar makes the dialog reopen at the last picked time; the final
     * true selects the 24-hour view.
     */
    private void showTimePickerDialog() {
        final TimePickerDialog dialog =
                new TimePickerDialog(this, mTimePickerListener, sCALENDAR.get(Calendar.HOUR_OF_DAY), sCALENDAR.get(Calendar.MINUTE), true);

        dialog.show();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so OK is the only way to close it.
     */
    private void showBreakDownInfo() {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setMessage(getString(R.string.msg_break_down))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();
    }


}
