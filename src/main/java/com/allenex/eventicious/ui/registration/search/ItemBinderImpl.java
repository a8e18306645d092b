/*
 * Connects each search row to its data and its clicks. bind copies contact, name and image from a
 * SearchItemData into an ItemView, and a click hands the item to the Router, which in this screen
 * is the SearchPresenter.
 */
package com.allenex.eventicious.ui.registration.search;

class ItemBinderImpl implements SearchContract.ItemBinder {
    private final SearchContract.Router router;

    ItemBinderImpl(final SearchContract.Router router) {this.router = router;}

    @Override
    public void onItemClicked(final SearchContract.SearchItemData item) {
        router.onItemSelected(item);
    }

    @Override
    public void bind(final SearchContract.ItemView view, final SearchContract.SearchItemData data) {
        view.setContactInfo(data.getContactInfo());
        view.setName(data.getFirstName(), data.getLastName());
        view.setImage(data.getImageUrl());
    }
}
