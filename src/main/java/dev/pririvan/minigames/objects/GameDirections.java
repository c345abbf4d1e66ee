/*
 * Shows a game's directions text in an untitled dialog and starts that game when its button is
 * pressed. newInstance keeps the game view and text in plain fields and puts only the
 * show-as-dialog flag in the arguments bundle. onCreate applies that flag, and onCreateView fills
 * the layout and wires up the button and the Back key. The button dismisses the dialog and then
 * starts the game loop on the view's own surface holder, while Back finishes the hosting activity.
 */
package dev.pririvan.minigames.objects;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import dev.pririvan.gotyourbac.R;

public class GameDirections extends DialogFragment {
    /**
     * The game that the button starts; it is null in a copy the system restored, which onCreate
     * dismisses.
     */
    private GameView view;
    private TextView directionsLbl;
    private Button okBtn;
    private static final String TAG = GameDirections.class.getSimpleName();
    private String directions;

    public static GameDirections newInstance(GameView view, String dir){
        GameDirections frag = new GameDirections();
        Bundle args = new Bundle();
        // Read back in onCreate, where true makes the fragment show as a dialog rather than
        // embedded in a layout.
        args.putBoolean(ARG_SHOW_AS_DIALOG, true);
        frag.setArguments(args);
        frag.directions = dir;
        frag.view = view;
        return frag;
    }
    private static final String ARG_SHOW_AS_DIALOG = "DialogFragment.ARG_SHOW_AS_DIALOG";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            setShowsDialog(args.getBoolean(ARG_SHOW_AS_DIALOG,true));
        }
        // A copy that the system restores, e.g. after a rotation, has no game view or text; the
        // activity's onCreate shows new directions, so this copy goes.
        if (view == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The no-title feature has to be requested before the window's content is set, so it is
        // done here before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.game_directions, container, false);
        directionsLbl = (TextView)v.findViewById(R.id.gameDirectionsLbl);
        directionsLbl.setText(directions);
        okBtn = (Button)v.findViewById(R.id.gameDirectionsBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Builds a new loop thread that draws onto the view's own surface.
                view.startGame(view.getHolder());
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog and finishes the whole activity, and returning true
                // consumes the key so the default cancel does not also run.
                if(keyCode == KeyEvent.KEYCODE_BACK )
                {
                    dialog.dismiss();
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        } );
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
