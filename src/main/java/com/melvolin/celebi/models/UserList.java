package com.melvolin.celebi.models;

import java.util.ArrayList;

/**
 * Concrete list type for an array of users.
 */
public class UserList extends ArrayList<UserEntity> {
}
