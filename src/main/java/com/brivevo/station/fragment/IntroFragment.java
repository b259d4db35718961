/*
 * Shows one intro page, an image drawn over a solid background colour. newInstance packs the page
 * index, image resource id and colour into the fragment arguments. onCreate rebuilds an Intro from
 * those arguments, so the page can be recreated from its Bundle alone. onCreateView inflates the
 * layout and tags it with the index, and onViewCreated then decodes the image and applies the
 * colour.
 */
package com.brivevo.station.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivevo.station.R;
import com.brivevo.station.model.Intro;

public class IntroFragment extends Fragment {

    private static final String IMAGE = "image";
    private static final String BACKGROUND_COLOR = "backgroundColor";
    private static final String PAGE = "page";

    private Intro intro;
    private RelativeLayout layoutIntro;
    private ImageView imgContent;

    /**
     * The three ints are stored under separate keys, and onCreate reads them back under the same
     * keys.
     */
    public static IntroFragment newInstance(Intro intro) {
        IntroFragment frag = new IntroFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE, intro.getIndex());
        bundle.putInt(IMAGE, intro.getImage());
        bundle.putInt(BACKGROUND_COLOR, intro.getBackgroundColor());
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intro = new Intro();
        // getArguments() is only filled when the fragment is built through newInstance; any other
        // construction leaves it null and these reads fail.
        intro.setIndex(getArguments().getInt(PAGE));
        intro.setImage(getArguments().getInt(IMAGE));
        intro.setBackgroundColor(getArguments().getInt(BACKGROUND_COLOR));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.layout_intro, container, false);
        // The root view's tag is the page index, boxed as an Integer.
        rootView.setTag(intro.getIndex());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutIntro = view.findViewById(R.id.layoutIntro);
        imgContent = view.findViewById(R.id.imgContent);

        Resources res = getResources();
        Bitmap bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off, the bitmap keeps the resource's own pixel size whatever the screen
        // density. RGB_565 stores 2 bytes per pixel with no alpha, so a 1080x1920 image takes
        // about 4.1 MB instead of 8.3 MB as ARGB_8888.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(res, intro.getImage(), options);
        layoutIntro.setBackgroundColor(intro.getBackgroundColor());
        imgContent.setImageBitmap(bitmap);
    }
}
