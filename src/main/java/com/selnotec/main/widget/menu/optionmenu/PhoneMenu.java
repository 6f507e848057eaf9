/*
 * Shows an action dialog for a phone number: call it, copy it to the clipboard and, when allowed,
 * save it to the device contacts, which opens a second dialog choosing between a new contact and
 * an existing one. create rejects an empty number; the constructor stores the fields, fills the
 * base item map through buildItems and shows the dialog, whose tapped index goes to
 * onItemSelected. Type 1 changes the call label and adds a grey title.
 */
package com.selnotec.main.widget.menu.optionmenu;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class PhoneMenu extends BaseOptionMenu{
    private String phone = null;
    private String contactName = null;
    private int type;

    private PhoneMenu(BaseActivity activity, String phone, String contactName, int type){
        super(activity);


        this.phone = phone;
        this.contactName = contactName;
        this.type = type;

        // buildItems reads type, phone and contactName, so the fields must be assigned first.
        buildItems();


        CommonDialog.Builder builder = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItemsColored(items,selectedItems)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {

                        onItemSelected(index);

                    }
                });
        // For type 1 the title is the number followed by the maybe_a_phone text, in grey; other
        // types set no title.
        if (this.type == 1) {
            builder.setTitle(phone + activity.getStringRes(R.string.maybe_a_phone)).setTitleColor(R.color.gray);
        }

        builder.show();

    }

    public static PhoneMenu create(BaseActivity activity, String phone, String contactName, int type){
        if(TextUtils.isEmpty(phone)){
            // Callers must handle null: an empty or null phone builds no menu and shows nothing.
            return null;
        }
        return new PhoneMenu(activity, phone, contactName, type);
    }

    @Override
    protected void onItemSelected(int position){
        // Cases follow the keys 0, 1 and 2 given in buildItems; case 2 can only come from the save
        // row, which is added conditionally.
        switch(position){
            case 0:{
                // Without a ready SIM no call is placed; a message is shown instead.
                if(!PhoneHelper.isSimReady(activity)){
                    activity.showMessage(activity.getStringRes(R.string.fail_to_find_phone_call_app));
                    break;
                }
                PhoneHelper.callPhone(activity,phone);
                break;
            }
            case 1:{
                ClipboardManager cm=(ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(phone);
                activity.showMessage(activity.getStringRes(R.string.the_phone_number_has_been_copied_to_board));
                break;
            }
            case 2:{
                showSaveContactDialog();
                break;
            }
        }
    }

    @Override
    protected void buildItems() {
        // Type 1 already has the number in its title, so the call label leaves it out; other types
        // append it to the label.
        if(this.type == 1)
            items.putLast(0,activity.getStringRes(R.string.make_a_phone_call));
        else
            items.putLast(0,activity.getStringRes(R.string.make_a_phone_call) + " " + phone);
        items.putLast(1,activity.getStringRes(R.string.copy_the_phone_number));
        // The save row needs a non-empty contact name unless the type is 1.
        if(!TextUtils.isEmpty(contactName) || this.type == 1) {
            items.putLast(2, activity.getStringRes(R.string.save_to_phone_contact));
        }
    }

    private void showSaveContactDialog(){
        // This local map shadows the base items field, so the first dialog's items stay as they
        // were.
        final HashList<Integer,String> items = new HashList<>();
        items.putLast(0,activity.getStringRes(R.string.create_new_contact));
        items.putLast(1,activity.getStringRes(R.string.add_to_created_contact));

        CommonDialog.Builder builder = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        switch (index){
                            case 0:{
                                // Only the name and phone are passed; the other contact fields are
                                // empty strings.
                                PhoneHelper.insertContact(activity,contactName,"","",phone,"","","");
                                break;
                            }
                            case 1:{
                                PhoneHelper.addPhoneContact(activity,phone);
                                break;
                            }
                            default: break;
                        }
                    }
                });

        if (this.type == 1) {
            builder.setTitle(phone + activity.getStringRes(R.string.maybe_a_phone)).setTitleColor(R.color.gray);
        }

        builder.show();

    }


}
