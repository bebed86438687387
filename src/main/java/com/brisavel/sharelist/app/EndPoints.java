package com.brisavel.sharelist.app;

/**
 * Different endpoints to communicate with RESTful services
 */
public class EndPoints {

    /**
     * Every endpoint below is built from this base at class load, so changing it moves all of them
     * together.
     */
    public static final String BASE_URL = System.getProperty("sharelist.baseUrl", "https://www.sharelist-server.example/sharelist/v1");

    /* user related endpoints */

    // user login
    public static final String USER_LOGIN = BASE_URL + "/user_login";

    // user update
    public static final String USER_UPDATE = BASE_URL + "/user_update";



    /* group related endpoints */

    // fetch all the groups
    public static final String USER_GROUPS = BASE_URL + "/user_groups";

    // delete a group
    public static final String USER_GROUP_DELETE = BASE_URL + "/user_group_delete";

    // creating a new group
    public static final String GROUP_ADD = BASE_URL + "/group_add";

    // fetch all the group users
    public static final String GROUP_USERS = BASE_URL + "/group_users";

    // add a user to an existing group
    public static final String GROUP_USER_ADD = BASE_URL + "/group_user_add";

    /* group messages (chat) related endpoints */

    // fetch all the group messages
    public static final String GROUP_MESSAGES = BASE_URL + "/group_messages";

    // fetch the count of unread group messages
    public static final String GROUP_MESSAGES_UNREAD = BASE_URL + "/group_messages_unread";

    // mark a group message as read
    public static final String GROUP_MESSAGE_READ = BASE_URL + "/group_message_read";

    // creates a new group message
    public static final String GROUP_MESSAGE = BASE_URL + "/group_message";

    /* group products related endpoints */

    // fetch the specified group products
    public static final String GROUP_PRODUCTS = BASE_URL + "/group_products";

    // a single group product
    public static final String GROUP_PRODUCT = BASE_URL + "/group_product";

    // fetch the specified group product details
    public static final String GROUP_PRODUCT_DETAILS = BASE_URL + "/group_product_details";

    // update the prices of a product
    public static final String GROUP_PRODUCT_PRICE_UPDATE = BASE_URL + "/group_product_price_update";

    //update the notes of a product
    public static final String GROUP_PRODUCT_NOTES_UPDATE = BASE_URL + "/group_product_notes_update";

}
