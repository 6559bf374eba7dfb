/*
 * A horizontal strip of recent-call contacts. After inflation, onFinishInflate wires a
 * RecyclerView to an ItemAdapter and a horizontal LinearLayoutManager. loadContacts asks the
 * ContactsLoader singleton for recent calls, trims them to maxChildren and hands them to the
 * adapter. Each touch dispatch recomputes whether the list sits at its left or right end, toggles
 * the two edge images and reports the result to a ZeroScreenCallback. The view joins the loader's
 * observers through register(), reloads on onChanged once a launcher has been stored, and leaves
 * the observers on detach.
 */
package com.android.launcher3.zeroscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsListView extends RelativeLayout implements ContactsLoader.OnContactsChangedListener {
    RecyclerView contactRecycler;

    Context context;
    ItemAdapter contactAdapter;
    Launcher launcher;

    /**
     * Caps how many contacts reach the adapter; the default of 8 is replaced by
     * setChildrenMaxNumber, which must run before loadContacts to affect the first load.
     */
    int maxChildren = 8;

    /**
     * Created on the thread that builds the view and passed with each recent-calls request to the
     * loader.
     */
    Handler handler = new Handler();

    /**
     * When false, both edge images are forced to GONE whatever visibility is requested.
     */
    protected boolean edgesEnabled = true;
    ImageView leftEdge;
    ImageView rightEdge;

    ZeroScreenCallback scrollListener;

    public ContactsListView(Context context) {
        this(context, null);
    }

    public ContactsListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ContactsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Needs contactRecycler, so touches must not arrive before onFinishInflate has run.
        LinearLayoutManager manager = (LinearLayoutManager) contactRecycler.getLayoutManager();
        View firstChild = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
        View lastChild = manager.findViewByPosition(manager.findLastVisibleItemPosition());
        // With no laid-out first or last item, for example an empty list, the edge state is left
        // unchanged.
        if(firstChild==null||lastChild==null) {
            return super.dispatchTouchEvent(ev);
        }
        // The left end counts only when item 0 is the first visible item and its left side is
        // within 10 px of 0; for example, left = 6 counts as the start, so the left edge is hidden
        // and the search is reported as not visible.
        if(manager.findFirstVisibleItemPosition()==0
                &&isNear(firstChild.getLeft(), 0)){
            setLeftEdgeVisibility(INVISIBLE);
            if(scrollListener!=null) scrollListener.onSearchVisibilityChanged(false);
        }else {
            setLeftEdgeVisibility(VISIBLE);
            if(scrollListener!=null) scrollListener.onSearchVisibilityChanged(true);
        }
        // The right end counts when the last adapter position is visible and its right side is
        // left of, or within 10 px of, the recycler's right. For example, with 4 items, last
        // visible 3 and right sides of 1075 and 1080, the right edge is hidden and
        // onScrollingAllowedChanged(false) is sent.
        if(contactRecycler.getAdapter().getItemCount()-1==manager.findLastVisibleItemPosition()
                &&(lastChild.getRight()<contactRecycler.getRight()||isNear(lastChild.getRight(), contactRecycler.getRight()))){
            setRightEdgeVisibility(INVISIBLE);
            if(scrollListener!=null) scrollListener.onScrollingAllowedChanged(false);
        }else {
            setRightEdgeVisibility(VISIBLE);
            if(scrollListener!=null) scrollListener.onScrollingAllowedChanged(true);
        }
        // The release is reported after both edge callbacks, so its listener reacts last.
        if(ev.getAction()==MotionEvent.ACTION_UP){
            if(scrollListener!=null)scrollListener.onPageShown();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inclusive 10 px tolerance: |a - b| <= 10 is near, so 10 apart is near and 11 is not.
     */
    private boolean isNear(int a, int b){
        int threshold = 10;
        return Math.abs(a-b)<=threshold;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftEdge = (ImageView) findViewById(R.id.custom_left_edge);
        rightEdge = (ImageView) findViewById(R.id.custom_right_edge);
        // Both edges start hidden until data or a touch sets them.
        setLeftEdgeVisibility(INVISIBLE);
        setRightEdgeVisibility(INVISIBLE);

        contactRecycler = (RecyclerView) findViewById(R.id.custom_contact_recycler);
        contactRecycler.setHasFixedSize(true);

        contactAdapter = new ItemAdapter(getContext(), new ContactHolderFactory());
        contactRecycler.setAdapter(contactAdapter);
        contactRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Zero right offset, so items sit next to each other with no extra gap.
        contactRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = 0;
            }
        });
    }

    public void register(){
        // Removes every current observer of the shared loader before adding this view, so any
        // listener registered earlier is dropped.
        ContactsLoader contactsLoader = ContactsLoader.getInstance(context.getApplicationContext());
        contactsLoader.clearObservers();
        contactsLoader.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ContactsLoader.getInstance(context.getApplicationContext()).removeObserver(this);
    }

    public void loadContacts(Launcher launcher){
        this.launcher = launcher;

        // The result arrives through the listener; the launcher stored above is later used for
        // clicks and for reloads in onChanged.
        ContactsLoader.getInstance(context).loadRecentCalls(handler, maxChildren, new ContactsLoader.OnContactsResultListener() {
            @Override
            public void onResult(List<ContactInfo> contacts) {
                // The cast assumes the loader hands back an ArrayList; any other List type would
                // throw here.
                updateContacts((ArrayList<ContactInfo>)contacts);
            }
        });
    }

    private void updateContacts(ArrayList<ContactInfo> items){
        // A null result keeps the items already shown. Otherwise, for example, 10 contacts with
        // maxChildren 4 become the first 4.
        if (items == null) return;
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        for(ContactInfo info:items){
            contacts.add(info);
            if(contacts.size()==maxChildren)break;
        }
        contactAdapter.setItems(contacts);

        // After a reload the left edge is hidden. The right edge is hidden only for 4 or fewer
        // contacts; above that it keeps its current state.
        setLeftEdgeVisibility(INVISIBLE);
        if(contacts.size()<=4){
            setRightEdgeVisibility(INVISIBLE);
        }
    }

    public void setScrollListener(ZeroScreenCallback callback){
        scrollListener = callback;
    }

    public void setChildrenMaxNumber(int maxNumber){
        maxChildren = maxNumber;
    }



    public void disableEdges(){
        edgesEnabled = false;
    }

    private void setLeftEdgeVisibility(int visibility){
        if(edgesEnabled)leftEdge.setVisibility(visibility);
        else leftEdge.setVisibility(GONE);
    }

    private void setRightEdgeVisibility(int visibility){
        if(edgesEnabled)rightEdge.setVisibility(visibility);
        else rightEdge.setVisibility(GONE);
    }

    @Override
    public void onChanged() {
        // Reloads only after loadContacts has stored a launcher; earlier changes are ignored.
        if(launcher!=null)loadContacts(launcher);
    }

    class ContactHolderFactory implements ItemAdapter.ViewHolderFactory {
        @Override
        public ItemAdapter.ItemViewHolder createHolder(View view) {
            return new ItemAdapter.ItemViewHolder(view) {
                ContactInfo contact;
                @Override
                protected void onItemClick() {
                    // Any exception from launching the contact's intent falls back to a direct
                    // ACTION_CALL on a tel: URI built from the stored phone number.
                    try {
                        launcher.launchFromView(view, contact.getIntent(), null);
                    }catch (Exception e){
                        e.printStackTrace();
                        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contact.getPhoneNumber()));
                        launcher.startActivity(call);
                    }
                }

                @Override
                protected void bindData(Object o) {
                    // Stores the bound contact for the click handler and fills the holder's icon
                    // and label from it.
                    contact = (ContactInfo) o;
                    icon = contact.getIcon();
                    label = contact.getName();
                }
            };
        }
    }
}
