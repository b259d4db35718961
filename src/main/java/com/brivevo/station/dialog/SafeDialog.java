/*
 * Lets the user switch five item buttons on and off, keeping each choice in its own boolean and
 * the counter on the positive button equal to the number selected. Each click goes first to the
 * listener the caller passed in, then is handled here: an item button flips its flag, tint and
 * icon, and the positive or btnNagative button closes the dialog. All flags start false and exist
 * only in this instance.
 */
package com.brivevo.station.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.andremion.counterfab.CounterFab;
import com.brivevo.station.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SafeDialog extends AlertDialog implements View.OnClickListener{

    private View.OnClickListener onClickListener;

    /**
     * There is one flag per item button, and true means selected. Each flag must stay in step with
     * the increase and decrease calls on btnPositive, or the counter stops matching the selection.
     */
    private boolean isExtinguisher = false;
    private boolean isHydrant = false;
    private boolean isFlash = false;
    private boolean isAED = false;
    private boolean isMask = false;

    private FloatingActionButton btnExtinguisher;
    private FloatingActionButton btnHydrant;
    private FloatingActionButton btnFlash;
    private FloatingActionButton btnAED;
    private FloatingActionButton btnMask;

    /**
     * btnPositive's counter shows how many of the five items are selected, from 0 to 5.
     */
    private CounterFab btnPositive;
    private CounterFab btnNegative;

    public SafeDialog(@NonNull Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_safe);

        btnExtinguisher = findViewById(R.id.btnExtinguisher);
        btnHydrant = findViewById(R.id.btnHydrant);
        btnFlash = findViewById(R.id.btnFlash);
        btnAED = findViewById(R.id.btnAED);
        btnMask = findViewById(R.id.btnMask);

        btnPositive = findViewById(R.id.btnPositive);
        // The layout id is spelled btnNagative, and the lookup and the onClick case both use that
        // spelling.
        btnNegative = findViewById(R.id.btnNagative);

        btnExtinguisher.setOnClickListener(this);
        btnHydrant.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnAED.setOnClickListener(this);
        btnMask.setOnClickListener(this);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The caller's listener gets the click before any change here, so it still sees the
        // previous tint and icon, and for the two bottom buttons it runs before dismiss.
        onClickListener.onClick(view);

        switch (view.getId()){
            // Every item case follows the same pattern. If the item is selected, it gets a white
            // tint, the count goes down and the plain icon returns. Otherwise it gets the selected
            // tint parsed from the hex string, the count goes up and the _select icon is shown.
            // Tapping Hydrant then AED gives a count of 2, and tapping Hydrant again brings it
            // back to 1.
            case R.id.btnExtinguisher:{
                if(isExtinguisher){
                    btnExtinguisher.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    btnPositive.decrease();
                    isExtinguisher = false;

                    btnExtinguisher.setImageResource(R.drawable.ic_fire1);
                }
                else{
                    btnExtinguisher.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#80808080")));
                    btnPositive.increase();
                    isExtinguisher = true;

                    btnExtinguisher.setImageResource(R.drawable.ic_fire1_select);
                }
                break;
            }
            case R.id.btnHydrant:{
                if(isHydrant){
                    btnHydrant.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    btnPositive.decrease();
                    isHydrant = false;

                    btnHydrant.setImageResource(R.drawable.ic_fire2);
                }
                else{
                    btnHydrant.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#80808080")));
                    btnPositive.increase();
                    isHydrant = true;

                    btnHydrant.setImageResource(R.drawable.ic_fire2_select);
                }
                break;
            }
            case R.id.btnFlash:{
                if(isFlash){
                    btnFlash.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    btnPositive.decrease();
                    isFlash = false;

                    btnFlash.setImageResource(R.drawable.ic_fire3);
                }
                else{
                    btnFlash.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#80808080")));
                    btnPositive.increase();
                    isFlash = true;

                    btnFlash.setImageResource(R.drawable.ic_fire3_select);
                }
                break;
            }
            case R.id.btnAED:{
                if(isAED){
                    btnAED.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    btnPositive.decrease();
                    isAED = false;

                    btnAED.setImageResource(R.drawable.ic_fire4);
                }
                else{
                    btnAED.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#80808080")));
                    btnPositive.increase();
                    isAED = true;

                    btnAED.setImageResource(R.drawable.ic_fire4_select);
                }
                break;
            }
            case R.id.btnMask:{
                if(isMask){
                    btnMask.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    btnPositive.decrease();
                    isMask = false;

                    btnMask.setImageResource(R.drawable.ic_fire5);
                }
                else{
                    btnMask.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#80808080")));
                    btnPositive.increase();
                    isMask = true;

                    btnMask.setImageResource(R.drawable.ic_fire5_select);
                }
                break;
            }
            // Both bottom buttons only close the dialog here; any difference between them is left
            // to the caller's listener, which has already received the click.
            case R.id.btnPositive:
            case R.id.btnNagative:{
                dismiss();
                break;
            }
        }
    }
}
