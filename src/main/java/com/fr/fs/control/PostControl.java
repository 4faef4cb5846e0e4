package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.PostDAO;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts (job titles) of the company roles.
 */
public class PostControl {

    private static final PostControl instance = new PostControl();

    public static PostControl getInstance() {
        return instance;
    }

    private PostControl() {
    }

    private PostDAO dao() {
        return FSConfig.getInstance().getControl().getPostDAO();
    }

    /**
     * Saves a new post; false when its name is empty or taken.
     */
    public boolean addPost(Post post) throws Exception {
        // Post names are unique across all posts, unlike department names, which are unique only
        // per parent.
        if (post == null || StringUtils.isEmpty(post.getPostname()) || dao().findByPostName(post.getPostname()) != null) {
            return false;
        }
        // -1 marks the post as unsaved, whatever id it came with.
        post.setId(-1);
        dao().save(post);
        return true;
    }

    /**
     * Deletes the post with its company roles and the jobs holding it; the "all posts" post stays.
     */
    public boolean deletePost(long id) throws Exception {
        // The "all posts" post stays: its id is used elsewhere to mean any post.
        if (id < 0 || id == CompanyRoleControl.getInstance().getPostAllID()) {
            return false;
        }
        boolean deleted = dao().deleteByID(id);
        // Users and company roles are refreshed only when a row was deleted.
        if (deleted) {
            UserCache.refreshAfterDelPost(id);
            CompanyRoleCache.reinitCache();
        }
        return deleted;
    }

    public Post getPost(long id) throws Exception {
        return dao().findByID(id);
    }

    public Post getPostByName(String name) throws Exception {
        return dao().findByPostName(name);
    }

    /**
     * The name of the post, or null when there is none.
     */
    public String getPostName(long id) throws Exception {
        Post post = getPost(id);
        return post == null ? null : post.getPostname();
    }

    /**
     * The posts; the "all posts" post only when withAll.
     */
    public List getAllPost(boolean withAll) throws Exception {
        List all = dao().findAll();
        List result = new ArrayList();
        long allID = CompanyRoleControl.getInstance().getPostAllID();
        // A null list from the DAO gives an empty result.
        for (int i = 0; all != null && i < all.size(); i++) {
            Post post = (Post) all.get(i);
            if (withAll || post.getId() != allID) {
                result.add(post);
            }
        }
        return result;
    }

    /**
     * The posts of getAllPost as JSON.
     */
    public JSONArray getAllPostInfo(boolean withAll) throws Exception {
        JSONArray ja = new JSONArray();
        List posts = getAllPost(withAll);
        for (int i = 0; i < posts.size(); i++) {
            ja.put(((Post) posts.get(i)).createJSONConfig());
        }
        return ja;
    }
}
