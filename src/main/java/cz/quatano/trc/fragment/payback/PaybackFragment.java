/*
 * Shows a two-entry menu above the payback cards and opens the chosen entry's fragment on the back
 * stack. onCreate builds both adapters once, the menu's from fixed items and the cards' on the
 * shared cards list, and onViewCreated attaches them and starts GetCardsTask. The task's result
 * reaches onResult over the bus, or through onResume if it was stored while the fragment was
 * paused. showCards then rebuilds the list as one header followed by the cards.
 */
package cz.quatano.trc.fragment.payback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.adapter.PaybackCardAdapter;
import cz.quatano.trc.adapter.PaybackMenuAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.CardHeader;
import cz.quatano.trc.api.model.ListCards;
import cz.quatano.trc.fragment.base.BaseAdminFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Payback screen opened after PaybackAuthDialog: a menu leading to the payback settings and to the
 * card order, above the merchant's payback cards. The cards are loaded with the admin token that
 * PaybackAuthDialog stored in App.
 */
public class PaybackFragment extends BaseAdminFragment implements AdapterView.OnItemClickListener {

    @BindView(android.R.id.list)
    ListView mMenu;

    @BindView(R.id.payback_cards)
    RecyclerView mCards;

    private PaybackMenuAdapter menuAdapter;
    private PaybackCardAdapter cardAdapter;
    /**
     * The card adapter keeps this list instance: a header followed by the cards.
     */
    private List<Object> cards = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_payback);

        List<PaybackMenuAdapter.Item> items = new ArrayList<>();
        // Each item names the fragment class that onItemClick instantiates when the row is tapped.
        PaybackMenuAdapter.Item settings = new PaybackMenuAdapter.Item(R.drawable.ic_settings_icon_statistic,
                R.string.title_payback_sub_settings, PaybackSubSettings.class);
        settings.hasSubtitle = true;
        items.add(settings);
        items.add(new PaybackMenuAdapter.Item(R.drawable.ic_card, R.string.title_order, PaybackNewCard.class));
        menuAdapter = new PaybackMenuAdapter(getActivity(), items);

        cardAdapter = new PaybackCardAdapter(cards);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payback, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMenu.setAdapter(menuAdapter);
        mMenu.setOnItemClickListener(this);

        // A RecyclerView lays out nothing without a layout manager.
        mCards.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCards.setAdapter(cardAdapter);

        // Also runs when the view comes back from the back stack, so cards added or ordered on the
        // screens opened from here show up.
        new GetCardsTask().start();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-posts a card result stored while paused; onResult accepts it only for id 0, the id
        // every GetCardsTask uses.
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(GetCardsTask.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opened on the back stack, which PaybackSubSettings pops to come back here. The pass goes
        // on in the arguments, as SettingsFragment does for its rows.
        PaybackMenuAdapter.Item item = menuAdapter.getItem(position);
        // Fragment.instantiate needs the class name and a public no-argument constructor on the
        // item's class, and the host activity must be a BaseFragmentActivity for the cast below.
        Fragment f = Fragment.instantiate(getActivity(), item.fragmentClass.getName(), withPass(getPass(), new Bundle()));
        ((BaseFragmentActivity) getActivity()).replaceFragment(f, true, false);
    }

    @Subscribe
    public void onResult(BaseApiTask.ApiTaskKey key) {
        if (key.equals(GetCardsTask.class, 0)) {
            Bundle b = BaseApiTask.retrieveResult(key);
            if (b != null && b.containsKey("data")) {
                ListCards listCards = b.getParcelable("data");
                showCards(listCards);
            } else {
                // Also reached with a null bundle when no result is stored for the key.
                handleErrorBundle(b);
            }
        }
    }

    /**
     * One header, with a note when there is no card, followed by every card whatever its status.
     */
    private void showCards(ListCards listCards) {
        cards.clear();
        // A null ListCards, a null card list and an empty one all count as empty.
        boolean empty = listCards == null || listCards.getCards() == null || listCards.getCards().isEmpty();
        cards.add(new CardHeader(getString(R.string.payback_cards_title),
                empty ? getString(R.string.payback_cards_empty) : null));
        if (!empty) {
            // With two cards the list holds three entries: the header without a note, then both
            // cards.
            cards.addAll(listCards.getCards());
        }
        // A full reload, because every position may have changed.
        cardAdapter.notifyDataSetChanged();
    }

    private static class GetCardsTask extends BaseApiTask {

        GetCardsTask() {
            super(0L);
        }

        @Override
        protected void loadInBackground(Object params, Bundle data) {
            // A new nonce goes with each request, together with the admin token.
            long nonce = newNonce();
            data.putParcelable("data",
                    getServer().getCards(App.getInstance().adminLogin.getAdminToken(), nonce));
        }
    }
}
