/*
 * Answers the app's RPC calls from tables of string-keyed rows held in memory. call picks a
 * handler by the call name, and each handler reads or changes rows through rows, find and user,
 * then replies with a JSON array or object built with Json, a plain "1" or "0", or a bare error
 * status. A table missing from the map is created empty the first time it is used, so writes can
 * add to it. Uploaded video and voice files are written under uploadDir at the "/upload/..." path
 * kept in their row, and base is put in front of stored paths for playable URLs. call is
 * synchronized, so handlers on one Backend change the shared tables one call at a time.
 */
package stubserver;

/*
 * Stand-in for the app's backend (not the real one, which this project cannot have), written from the
 * app's own calls: the state (loaded from seed.txt) and every endpoint `<server>/manage.php/rpc/<name>`
 * the app calls, with the parameters it sends and the keys it reads. Relative image and sound paths
 * start with "/"; video paths are full URLs of this server.
 */

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Backend {

    /** One answer: HTTP status, content type and body. */
    static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json);
        }

        static Answer text(String text) {
            return new Answer(200, "text/plain; charset=utf-8", text);
        }

        static Answer error(int status) {
            return new Answer(status, "text/plain; charset=utf-8", "0");
        }
    }

    private static final String EMPTY = "[]";
    private static final String OK = "1";
    private static final String FAIL = "0";

    private final Map<String, Seed.Table> tables;
    private final File uploadDir;

    Backend(Map<String, Seed.Table> tables, File uploadDir) {
        this.tables = tables;
        this.uploadDir = uploadDir;
    }

    /**
     * Answers one call. params holds the form fields (and query), files the uploaded parts by part
     * name, base the server address the request came to (for full video URLs).
     */
    synchronized Answer call(String name, Map<String, String> p, Map<String, StubServer.Part> files, String base)
            throws IOException {
        if ("login".equals(name)) {
            return login(p);
        } else if ("getnewscategory".equals(name)) {
            return newsCategories();
        } else if ("gettodaynews".equals(name)) {
            return news(p.get("id"), true);
        } else if ("getyesterdaynews".equals(name)) {
            return news(p.get("id"), false);
        } else if ("getnewsARTICLE".equals(name)) {
            return article(p.get("id"));
        } else if ("get_banner".equals(name)) {
            return banners(p.get("id"));
        } else if ("get_home_video".equals(name)) {
            return homeVideos(p);
        } else if ("get_video_path".equals(name)) {
            return videoPath(p.get("ID"), base);
        } else if ("remember_video".equals(name)) {
            return rememberVideo(p.get("videoid"), p.get("userid"));
        } else if ("videodetails".equals(name)) {
            return videoDetails(p.get("ID"));
        } else if ("videocomments".equals(name)) {
            return videoComments(p);
        } else if ("comments".equals(name)) {
            return addComment(p.get("videoid"), p.get("userid"), p.get("content"));
        } else if ("comments_voice".equals(name)) {
            return addVoiceComment(files.get("CommentSound"));
        } else if ("praise".equals(name)) {
            return praise(p.get("Commentid"), p.get("userid"), true);
        } else if ("delpraise".equals(name)) {
            return praise(p.get("Commentid"), p.get("userid"), false);
        } else if ("videocut1".equals(name)) {
            return videoCut1(p.get("ID"));
        } else if ("videocut2".equals(name)) {
            return videoCut2(p.get("ID"));
        } else if ("VIRTUAL_cut".equals(name)) {
            return virtualCut(p.get("video_cut_id"), base);
        } else if ("videolist".equals(name)) {
            return videoList(p);
        } else if ("getcategory".equals(name)) {
            return categories(p.get("ID"), true);
        } else if ("getcategory_up".equals(name)) {
            return categories(p.get("ID"), false);
        } else if ("get_category_to_attribute".equals(name)) {
            return attributes(p.get("ID"), true);
        } else if ("get_category_to_attribute_up".equals(name)) {
            return attributes(p.get("ID"), false);
        } else if ("get_new_category".equals(name)) {
            return categoryTree();
        } else if ("get_favourite".equals(name)) {
            return favourites(p);
        } else if ("get_favourite_num".equals(name)) {
            return favouriteNum(p.get("userid"));
        } else if ("del_favourite_one".equals(name)) {
            return delFavourite(p.get("favouriteid"), p.get("videoid"));
        } else if ("del_favourite_all".equals(name)) {
            return delAllFavourites(p.get("userid"));
        } else if ("myvideo".equals(name)) {
            return myVideos(p);
        } else if ("mylive".equals(name)) {
            return myLives(p);
        } else if ("getnowlives".equals(name)) {
            return lives(p, true);
        } else if ("getlatestlives".equals(name)) {
            return lives(p, false);
        } else if ("nowlivesplay".equals(name)) {
            return livePlay(p.get("ID"), base);
        } else if ("remember_live".equals(name)) {
            return rememberLive(p.get("liveid"), p.get("userid"));
        } else if ("live_comments".equals(name)) {
            return addLiveComment(p.get("liveid"), p.get("userid"), p.get("content"));
        } else if ("get_live_comments".equals(name)) {
            return liveComments(p.get("liveid"));
        } else if ("comments_member".equals(name)) {
            return liveMembers(p.get("liveid"));
        } else if ("get_live_teacher".equals(name)) {
            return liveTeacher(p.get("liveid"));
        } else if ("del_redis".equals(name)) {
            return leaveLive(p.get("liveid"), p.get("userid"));
        } else if ("get_recorder".equals(name)) {
            return recorders(p, base);
        } else if ("control_0650".equals(name)) {
            return controlRecorder(p.get("RecType"), p.get("ip"));
        } else if ("upload_video".equals(name)) {
            return uploadVideo(p, files.get("mamg"));
        }
        return Answer.error(404);
    }

    // ------------------------------------------------------------------ users

    private Answer login(Map<String, String> p) {
        for (Map<String, String> u : rows("users")) {
            if (u.get("usernumber").equals(p.get("usernumber")) && u.get("password").equals(p.get("password"))) {
                List<Json.Obj> out = new ArrayList<Json.Obj>();
                out.add(Json.obj().put("id", u.get("id")).put("avatar_path", u.get("avatar_path"))
                        .put("username", u.get("username")).put("usernumber", u.get("usernumber"))
                        .put("identity", u.get("identity")).put("password", u.get("password")));
                return Answer.json(Json.array(out));
            }
        }
        return Answer.json(EMPTY);
    }

    // ------------------------------------------------------------------ news

    private Answer newsCategories() {
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> c : rows("news_categories")) {
            out.add(Json.obj().put("id", c.get("id")).put("name", c.get("name")));
        }
        return Answer.json(Json.array(out));
    }

    /** Articles of a category: today's, or those of earlier days; newest first. */
    private Answer news(String categoryId, boolean today) {
        String day = now().substring(0, 10);
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> n : rows("news")) {
            if (n.get("category").equals(categoryId)) {
                String d = n.get("modify_time").substring(0, 10);
                if (today ? d.equals(day) : d.compareTo(day) < 0) {
                    found.add(n);
                }
            }
        }
        sortDesc(found, "modify_time");
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> n : found) {
            out.add(Json.obj().put("id", n.get("id")).put("TITLE", n.get("title"))
                    .put("MODIFY_TIME", n.get("modify_time")).put("PAGE_VIEW", n.get("page_view")));
        }
        return Answer.json(Json.array(out));
    }

    /** One article (an object, not an array); reading it counts a page view. */
    private Answer article(String id) {
        Map<String, String> n = find("news", "id", id);
        if (n == null) {
            return Answer.json("{}");
        }
        n.put("page_view", String.valueOf(toInt(n.get("page_view"), 0) + 1));
        return Answer.json(Json.obj().put("id", n.get("id")).put("TITLE", n.get("title"))
                .put("ARTICLE", n.get("article")).put("MODIFY_TIME", n.get("modify_time"))
                .put("PAGE_VIEW", n.get("page_view")).toString());
    }

    private Answer banners(String groupId) {
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> b : rows("banners")) {
            if (isEmpty(groupId) || b.get("groupid").equals(groupId)) {
                out.add(Json.obj().put("id", b.get("id")).put("title", b.get("title"))
                        .put("image_path", b.get("image_path")));
            }
        }
        return Answer.json(Json.array(out));
    }

    // ------------------------------------------------------------------ videos

    /** The study page's list: the newest listed videos, a page from start and size when posted, else the first ten. */
    private Answer homeVideos(Map<String, String> p) {
        List<Map<String, String>> found = listedVideos();
        sortDesc(found, "uploadtime");
        return Answer.json(videoArray(page(found, toInt(p.get("start"), 0), toInt(p.get("size"), 10))));
    }

    private Answer videoList(Map<String, String> p) {
        String isnice = p.get("isnice");
        boolean allNice = isEmpty(isnice) || "3".equals(isnice) || "-1".equals(isnice);
        String categoryId = p.get("categoryid");
        boolean allCategories = isEmpty(categoryId) || "0".equals(categoryId) || "-1".equals(categoryId);
        String keyword = p.get("keywork");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> v : listedVideos()) {
            if (!allNice && !v.get("isnice").equals(isnice)) {
                continue;
            }
            if (!allCategories && !inCategory(v, categoryId)) {
                continue;
            }
            if (!isEmpty(keyword) && !matches(v, keyword.trim())) {
                continue;
            }
            found.add(v);
        }
        final String ord = p.get("ord") == null ? "0" : p.get("ord");
        Collections.sort(found, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                int c = 0;
                if ("1".equals(ord)) {
                    c = b.get("uploadtime").compareTo(a.get("uploadtime"));
                } else if ("2".equals(ord)) {
                    c = Double.compare(toDouble(b.get("scores")), toDouble(a.get("scores")));
                } else if ("3".equals(ord)) {
                    c = toInt(b.get("clicks"), 0) - toInt(a.get("clicks"), 0);
                }
                return c != 0 ? c : toInt(a.get("id"), 0) - toInt(b.get("id"), 0);
            }
        });
        return Answer.json(videoArray(page(found, toInt(p.get("start"), 0), toInt(p.get("size"), found.size()))));
    }

    /** categoryid is a stage or grade id, or "grade.attribute". */
    private boolean inCategory(Map<String, String> v, String categoryId) {
        int dot = categoryId.indexOf('.');
        if (dot >= 0) {
            return under(v.get("category"), categoryId.substring(0, dot))
                    && v.get("attribute").equals(categoryId.substring(dot + 1));
        }
        return under(v.get("category"), categoryId);
    }

    /** Whether category id is ancestor or is itself the category. */
    private boolean under(String category, String id) {
        String c = category;
        for (int guard = 0; c != null && guard < 20; guard++) {
            if (c.equals(id)) {
                return true;
            }
            Map<String, String> row = find("categories", "id", c);
            c = row == null ? null : row.get("parent");
        }
        return false;
    }

    private boolean matches(Map<String, String> v, String keyword) {
        String k = keyword.toLowerCase();
        Map<String, String> teacher = user(v.get("teacherid"));
        return v.get("videoname").toLowerCase().contains(k)
                || v.get("keywords").toLowerCase().contains(k)
                || (teacher != null && teacher.get("username").toLowerCase().contains(k));
    }

    private Answer videoPath(String id, String base) {
        Map<String, String> v = find("videos", "id", id);
        if (v == null || !"1".equals(v.get("status"))) {
            return Answer.json(EMPTY);
        }
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        out.add(Json.obj().put("id", v.get("id")).put("Videopath", base + v.get("path")));
        return Answer.json(Json.array(out));
    }

    /** A view: one footprint row per user and video (first view kept, last view updated), one click more. */
    private Answer rememberVideo(String videoId, String userId) {
        Map<String, String> v = find("videos", "id", videoId);
        if (v == null || user(userId) == null) {
            return Answer.text(FAIL);
        }
        String time = now();
        Map<String, String> row = null;
        for (Map<String, String> h : rows("video_history")) {
            if (h.get("userid").equals(userId) && h.get("videoid").equals(videoId)) {
                row = h;
            }
        }
        if (row == null) {
            row = new LinkedHashMap<String, String>();
            row.put("userid", userId);
            row.put("videoid", videoId);
            row.put("first_at", time);
            rows("video_history").add(row);
        }
        row.put("last_at", time);
        v.put("clicks", String.valueOf(toInt(v.get("clicks"), 0) + 1));
        return Answer.text(OK);
    }

    private Answer videoDetails(String id) {
        Map<String, String> v = find("videos", "id", id);
        if (v == null) {
            return Answer.json(EMPTY);
        }
        Map<String, String> teacher = user(v.get("teacherid"));
        Map<String, String> category = find("categories", "id", v.get("category"));
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        out.add(Json.obj().put("id", v.get("id")).put("videoname", v.get("videoname"))
                .put("username", teacher == null ? "" : teacher.get("username"))
                .put("avatar_path", teacher == null ? "" : teacher.get("avatar_path"))
                .put("keywords", v.get("keywords")).put("profile", v.get("profile"))
                .put("Uploadtime", v.get("uploadtime"))
                .put("CATEGORY_NAME", category == null ? "" : category.get("name")));
        return Answer.json(Json.array(out));
    }

    private Answer videoCut1(String id) {
        Map<String, String> v = find("videos", "id", id);
        if (v == null) {
            return Answer.json(EMPTY);
        }
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        out.add(Json.obj().put("id", v.get("id")).put("videoname", v.get("videoname"))
                .put("thumbnailpath", v.get("thumbnailpath")));
        return Answer.json(Json.array(out));
    }

    private Answer videoCut2(String id) {
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> c : rows("cuts")) {
            if (c.get("videoid").equals(id)) {
                out.add(Json.obj().put("video_cut_id", c.get("id")).put("CUT_NAME", c.get("name"))
                        .put("CUT_IMAGE", c.get("image")).put("IS_VIRTUAL", c.get("is_virtual")));
            }
        }
        return Answer.json(Json.array(out));
    }

    /** A clip to play: a time range of the full video (virtual) or a file of its own. */
    private Answer virtualCut(String cutId, String base) {
        Map<String, String> c = find("cuts", "id", cutId);
        Map<String, String> v = c == null ? null : find("videos", "id", c.get("videoid"));
        if (v == null) {
            return Answer.json(EMPTY);
        }
        boolean virtual = "1".equals(c.get("is_virtual"));
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        out.add(Json.obj().put("video_cut_id", c.get("id")).put("CUT_NAME", c.get("name"))
                .put("IS_VIRTUAL", c.get("is_virtual"))
                .put("CUT_PATH", base + (virtual ? v.get("path") : c.get("path")))
                .put("START_TIME", c.get("start")).put("END_TIME", c.get("end")));
        return Answer.json(Json.array(out));
    }

    private List<Map<String, String>> listedVideos() {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> v : rows("videos")) {
            if ("1".equals(v.get("status")) && "0".equals(v.get("authority"))) {
                out.add(v);
            }
        }
        return out;
    }

    private String videoArray(List<Map<String, String>> videos) {
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> v : videos) {
            Map<String, String> teacher = user(v.get("teacherid"));
            Map<String, String> attribute = find("attributes", "id", v.get("attribute"));
            out.add(Json.obj().put("id", v.get("id")).put("videoname", v.get("videoname"))
                    .put("isnice", v.get("isnice")).put("clicks", v.get("clicks"))
                    .put("NAME", attribute == null ? "" : attribute.get("name"))
                    .put("teacherid", v.get("teacherid"))
                    .put("username", teacher == null ? "" : teacher.get("username"))
                    .put("avatar_path", teacher == null ? "" : teacher.get("avatar_path"))
                    .put("thumbnailpath", v.get("thumbnailpath")).put("uploadtime", v.get("uploadtime"))
                    .put("Scores", v.get("scores")).put("length", v.get("length")));
        }
        return Json.array(out);
    }

    // ------------------------------------------------------------------ comments

    /** Comments of a video, newest first, with praise counts and whether userid praised each. */
    private Answer videoComments(Map<String, String> p) {
        String videoId = p.get("ID");
        String userId = p.get("userid");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : rows("comments")) {
            if (c.get("videoid").equals(videoId)) {
                found.add(0, c);
            }
        }
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> c : page(found, toInt(p.get("start"), 0), toInt(p.get("size"), found.size()))) {
            int praise = 0;
            boolean mine = false;
            for (Map<String, String> pr : rows("praises")) {
                if (pr.get("commentid").equals(c.get("id"))) {
                    praise++;
                    mine |= pr.get("userid").equals(userId);
                }
            }
            Map<String, String> u = user(c.get("userid"));
            out.add(Json.obj().put("Commentid", c.get("id")).put("Content", c.get("content"))
                    .put("date", minutes(c.get("date"))).put("Praise", String.valueOf(praise))
                    .put("username", u == null ? "" : u.get("username")).put("type", c.get("type"))
                    .put("is_par", mine ? "1" : "0").put("avatar_path", u == null ? "" : u.get("avatar_path"))
                    .put("sound_path", c.get("sound_path")));
        }
        return Answer.json(Json.array(out));
    }

    private Answer addComment(String videoId, String userId, String content) {
        if (find("videos", "id", videoId) == null || user(userId) == null || isEmpty(content)) {
            return Answer.text(FAIL);
        }
        addCommentRow(videoId, userId, "1", content, "");
        return Answer.text(OK);
    }

    /**
     * The voice upload sends only the file (part CommentSound); its name, made by MyAudioManager as
     * <videoId>_<userId>_<time>.<ext>, says which video and which user it belongs to.
     */
    private Answer addVoiceComment(StubServer.Part sound) throws IOException {
        if (sound == null || sound.data.length == 0) {
            return Answer.error(400);
        }
        String name = baseName(sound.filename);
        String ext = extension(name, ".amr");
        int dot = name.lastIndexOf('.');
        String[] parts = (dot > 0 ? name.substring(0, dot) : name).split("_");
        if (parts.length < 2 || find("videos", "id", parts[0]) == null || user(parts[1]) == null) {
            return Answer.error(400);
        }
        String id = nextId("comments");
        String path = "/upload/voice/" + id + ext;
        store(path, sound.data);
        addCommentRow(parts[0], parts[1], "2", "", path);
        return Answer.text(OK);
    }

    private void addCommentRow(String videoId, String userId, String type, String content, String soundPath) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", nextId("comments"));
        row.put("videoid", videoId);
        row.put("userid", userId);
        row.put("type", type);
        row.put("content", content);
        row.put("sound_path", soundPath);
        row.put("date", now());
        rows("comments").add(row);
    }

    private Answer praise(String commentId, String userId, boolean add) {
        if (find("comments", "id", commentId) == null || user(userId) == null) {
            return Answer.text(FAIL);
        }
        List<Map<String, String>> praises = rows("praises");
        for (Iterator<Map<String, String>> it = praises.iterator(); it.hasNext(); ) {
            Map<String, String> pr = it.next();
            if (pr.get("commentid").equals(commentId) && pr.get("userid").equals(userId)) {
                if (add) {
                    return Answer.text(FAIL);
                }
                it.remove();
                return Answer.text(OK);
            }
        }
        if (!add) {
            return Answer.text(FAIL);
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("commentid", commentId);
        row.put("userid", userId);
        praises.add(row);
        return Answer.text(OK);
    }

    // ------------------------------------------------------------------ categories

    /**
     * Children of a category ("0" or none = the stages). The browsing menus (withAll) start with a
     * "全部" row standing for the whole parent ("-1" at the top level); the upload pickers do not.
     */
    private Answer categories(String parentId, boolean withAll) {
        String parent = isEmpty(parentId) ? "0" : parentId;
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> c : rows("categories")) {
            if (c.get("parent").equals(parent)) {
                out.add(Json.obj().put("ID", c.get("id")).put("NAME", c.get("name")));
            }
        }
        if (withAll && !out.isEmpty()) {
            out.add(0, Json.obj().put("ID", "0".equals(parent) ? "-1" : parent).put("NAME", "全部"));
        }
        return Answer.json(Json.array(out));
    }

    /** Subjects (attributes) of a grade; the browsing menu starts with "全部" (the grade itself). */
    private Answer attributes(String categoryId, boolean withAll) {
        Map<String, String> c = find("categories", "id", categoryId);
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        if (c != null && !c.get("attributes").isEmpty()) {
            for (String id : c.get("attributes").split(",")) {
                Map<String, String> a = find("attributes", "id", id.trim());
                if (a != null) {
                    out.add(Json.obj().put("ID", a.get("id")).put("NAME", a.get("name")));
                }
            }
        }
        if (withAll && !out.isEmpty()) {
            out.add(0, Json.obj().put("ID", categoryId).put("NAME", "全部"));
        }
        return Answer.json(Json.array(out));
    }

    /** Stages with their grades as children. */
    private Answer categoryTree() {
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> stage : rows("categories")) {
            if (!"0".equals(stage.get("parent"))) {
                continue;
            }
            List<Json.Obj> children = new ArrayList<Json.Obj>();
            for (Map<String, String> c : rows("categories")) {
                if (c.get("parent").equals(stage.get("id"))) {
                    children.add(Json.obj().put("ID", c.get("id")).put("NAME", c.get("name")));
                }
            }
            out.add(Json.obj().put("ID", stage.get("id")).put("NAME", stage.get("name"))
                    .putRaw("children", Json.array(children)));
        }
        return Answer.json(Json.array(out));
    }

    // ------------------------------------------------------------------ favourites and footprints

    private Answer favourites(Map<String, String> p) {
        String userId = p.get("userid");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> f : rows("favourites")) {
            if (f.get("userid").equals(userId)) {
                found.add(f);
            }
        }
        sortDesc(found, "time");
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> f : page(found, toInt(p.get("start"), 0), toInt(p.get("size"), found.size()))) {
            Map<String, String> v = find("videos", "id", f.get("videoid"));
            if (v != null) {
                out.add(Json.obj().put("favouriteid", f.get("id")).put("videoid", v.get("id"))
                        .put("isnice", v.get("isnice")).put("time", f.get("time"))
                        .put("videoname", v.get("videoname")).put("status", v.get("status"))
                        .put("thumbnailpath", v.get("thumbnailpath")));
            }
        }
        return Answer.json(Json.array(out));
    }

    private Answer favouriteNum(String userId) {
        if (user(userId) == null) {
            return Answer.json(EMPTY);
        }
        int n = 0;
        for (Map<String, String> f : rows("favourites")) {
            if (f.get("userid").equals(userId)) {
                n++;
            }
        }
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        out.add(Json.obj().put("favourite_num", String.valueOf(n)));
        return Answer.json(Json.array(out));
    }

    private Answer delFavourite(String favouriteId, String videoId) {
        for (Iterator<Map<String, String>> it = rows("favourites").iterator(); it.hasNext(); ) {
            Map<String, String> f = it.next();
            if (f.get("id").equals(favouriteId) && f.get("videoid").equals(videoId)) {
                it.remove();
                return Answer.text(OK);
            }
        }
        return Answer.text(FAIL);
    }

    private Answer delAllFavourites(String userId) {
        if (user(userId) == null) {
            return Answer.text(FAIL);
        }
        for (Iterator<Map<String, String>> it = rows("favourites").iterator(); it.hasNext(); ) {
            if (it.next().get("userid").equals(userId)) {
                it.remove();
            }
        }
        return Answer.text(OK);
    }

    /** Videos the user watched, last watched first. */
    private Answer myVideos(Map<String, String> p) {
        String userId = p.get("userid");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> h : rows("video_history")) {
            if (h.get("userid").equals(userId)) {
                found.add(h);
            }
        }
        sortDesc(found, "last_at");
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> h : page(found, toInt(p.get("start"), 0), toInt(p.get("size"), found.size()))) {
            Map<String, String> v = find("videos", "id", h.get("videoid"));
            if (v != null) {
                out.add(Json.obj().put("videoid", v.get("id")).put("isnice", v.get("isnice"))
                        .put("first_at", h.get("first_at")).put("last_at", h.get("last_at"))
                        .put("videoname", v.get("videoname")).put("thumbnailpath", v.get("thumbnailpath"))
                        .put("status", v.get("status")));
            }
        }
        return Answer.json(Json.array(out));
    }

    /** Lives the user joined, last joined first; isexpired "0" = the live has ended, "1" = not yet. */
    private Answer myLives(Map<String, String> p) {
        String userId = p.get("userid");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> h : rows("live_history")) {
            if (h.get("userid").equals(userId)) {
                found.add(h);
            }
        }
        sortDesc(found, "time");
        Date now = new Date();
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> h : page(found, toInt(p.get("start"), 0), toInt(p.get("size"), found.size()))) {
            Map<String, String> l = find("lives", "id", h.get("liveid"));
            if (l != null) {
                Map<String, String> teacher = user(l.get("teacherid"));
                out.add(Json.obj().put("id", l.get("id")).put("thumbnail_path", l.get("thumbnail_path"))
                        .put("coursename", l.get("coursename"))
                        .put("username", teacher == null ? "" : teacher.get("username"))
                        .put("time", h.get("time")).put("isexpired", ended(l, now) ? "0" : "1"));
            }
        }
        return Answer.json(Json.array(out));
    }

    // ------------------------------------------------------------------ lives

    /** Lives now (started and not ended) or upcoming (not started), by start time. */
    private Answer lives(Map<String, String> p, boolean current) {
        Date now = new Date();
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> l : rows("lives")) {
            boolean started = !time(l.get("starttime")).after(now);
            if (current ? started && !ended(l, now) : !started) {
                found.add(l);
            }
        }
        Collections.sort(found, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return a.get("starttime").compareTo(b.get("starttime"));
            }
        });
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> l : page(found, toInt(p.get("start"), 0), toInt(p.get("size"), found.size()))) {
            Map<String, String> teacher = user(l.get("teacherid"));
            out.add(Json.obj().put("id", l.get("id")).put("coursename", l.get("coursename"))
                    .put("username", teacher == null ? "" : teacher.get("username"))
                    .put("starttime", l.get("starttime")).put("endtime", l.get("endtime"))
                    .put("see_number", String.valueOf(members(l.get("id")).size()))
                    .put("thumbnail_path", l.get("thumbnail_path"))
                    .put("avatar_path", teacher == null ? "" : teacher.get("avatar_path")));
        }
        return Answer.json(Json.array(out));
    }

    /** The stream of a live that has not ended. */
    private Answer livePlay(String id, String base) {
        Map<String, String> l = find("lives", "id", id);
        if (l == null || ended(l, new Date())) {
            return Answer.json(EMPTY);
        }
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        out.add(Json.obj().put("id", l.get("id")).put("coursename", l.get("coursename"))
                .put("play", base + l.get("play")));
        return Answer.json(Json.array(out));
    }

    /** Joining a live: a footprint (one per user and live, time updated) and a place among its members. */
    private Answer rememberLive(String liveId, String userId) {
        if (find("lives", "id", liveId) == null || user(userId) == null) {
            return Answer.text(FAIL);
        }
        Map<String, String> row = null;
        for (Map<String, String> h : rows("live_history")) {
            if (h.get("userid").equals(userId) && h.get("liveid").equals(liveId)) {
                row = h;
            }
        }
        if (row == null) {
            row = new LinkedHashMap<String, String>();
            row.put("userid", userId);
            row.put("liveid", liveId);
            rows("live_history").add(row);
        }
        row.put("time", now());
        if (!members(liveId).contains(userId)) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("liveid", liveId);
            m.put("userid", userId);
            rows("live_members").add(m);
        }
        return Answer.text(OK);
    }

    /** Leaving a live: the user is no longer among its members. */
    private Answer leaveLive(String liveId, String userId) {
        for (Iterator<Map<String, String>> it = rows("live_members").iterator(); it.hasNext(); ) {
            Map<String, String> m = it.next();
            if (m.get("liveid").equals(liveId) && m.get("userid").equals(userId)) {
                it.remove();
                return Answer.text(OK);
            }
        }
        return Answer.text(FAIL);
    }

    private Answer addLiveComment(String liveId, String userId, String content) {
        if (find("lives", "id", liveId) == null || user(userId) == null || isEmpty(content)) {
            return Answer.text(FAIL);
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", nextId("live_comments"));
        row.put("liveid", liveId);
        row.put("userid", userId);
        row.put("content", content);
        row.put("time", now());
        rows("live_comments").add(row);
        return Answer.text(OK);
    }

    /** The comments of a live, oldest first (the newest last). */
    private Answer liveComments(String liveId) {
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> c : rows("live_comments")) {
            if (c.get("liveid").equals(liveId)) {
                Map<String, String> u = user(c.get("userid"));
                out.add(Json.obj().put("id", c.get("id")).put("liveid", c.get("liveid"))
                        .put("userid", c.get("userid")).put("username", u == null ? "" : u.get("username"))
                        .put("avatar_path", u == null ? "" : u.get("avatar_path"))
                        .put("content", c.get("content")).put("time", c.get("time")));
            }
        }
        return Answer.json(Json.array(out));
    }

    private Answer liveMembers(String liveId) {
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (String userId : members(liveId)) {
            Map<String, String> u = user(userId);
            if (u != null) {
                out.add(Json.obj().put("id", u.get("id")).put("avatar_path", u.get("avatar_path"))
                        .put("username", u.get("username")).put("role_id", u.get("role_id")));
            }
        }
        return Answer.json(Json.array(out));
    }

    private Answer liveTeacher(String liveId) {
        Map<String, String> l = find("lives", "id", liveId);
        Map<String, String> teacher = l == null ? null : user(l.get("teacherid"));
        if (teacher == null) {
            return Answer.json(EMPTY);
        }
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        out.add(Json.obj().put("id", teacher.get("id")).put("username", teacher.get("username"))
                .put("NAME", l.get("classname").isEmpty() ? null : l.get("classname"))
                .put("avatar_path", teacher.get("avatar_path")).put("teaprofile", teacher.get("profile")));
        return Answer.json(Json.array(out));
    }

    private List<String> members(String liveId) {
        List<String> out = new ArrayList<String>();
        for (Map<String, String> m : rows("live_members")) {
            if (m.get("liveid").equals(liveId)) {
                out.add(m.get("userid"));
            }
        }
        return out;
    }

    private boolean ended(Map<String, String> live, Date now) {
        return now.after(time(live.get("endtime")));
    }

    // ------------------------------------------------------------------ recorders

    /** The recorder hosts, a page of them: {"total":n,"rows":[...]}. */
    private Answer recorders(Map<String, String> p, String base) {
        List<Map<String, String>> all = rows("recorders");
        int size = toInt(p.get("rows"), all.size());
        int start = (Math.max(toInt(p.get("page"), 1), 1) - 1) * size;
        List<Json.Obj> out = new ArrayList<Json.Obj>();
        for (Map<String, String> r : page(all, start, size)) {
            out.add(Json.obj().put("ID", r.get("id")).put("NAME", r.get("name")).put("TYPE", r.get("type"))
                    .put("IP", r.get("ip")).put("MAC", r.get("mac")).put("COMMENT", r.get("comment"))
                    .put("_STATUS", r.get("status"))
                    .put("classroom_name", r.get("classroom_name").isEmpty() ? null : r.get("classroom_name"))
                    .put("rtmp", base + r.get("rtmp")));
        }
        return Answer.json(Json.obj().put("total", all.size()).putRaw("rows", Json.array(out)).toString());
    }

    /** RecType 1 start (录播中), 2 pause (已暂停), 3 stop (停止) the host at ip; an unreachable host fails. */
    private Answer controlRecorder(String recType, String ip) {
        Map<String, String> r = find("recorders", "ip", ip);
        if (r == null) {
            return Answer.error(404);
        }
        String status = "1".equals(recType) ? "录播中" : "2".equals(recType) ? "已暂停" : "3".equals(recType) ? "停止" : null;
        if (status == null) {
            return Answer.error(400);
        }
        if ("无法连接".equals(r.get("status")) || "无法识别".equals(r.get("status"))) {
            return Answer.error(503);
        }
        r.put("status", status);
        return Answer.text(OK);
    }

    // ------------------------------------------------------------------ upload

    /** A teacher's video (part mamg) with its fields; it is stored and listed like the others. */
    private Answer uploadVideo(Map<String, String> p, StubServer.Part video) throws IOException {
        if (video == null || video.data.length == 0 || user(p.get("teacherid")) == null
                || isEmpty(p.get("videoname")) || find("categories", "id", p.get("category")) == null) {
            return Answer.error(400);
        }
        String id = nextId("videos");
        String path = "/upload/video/" + id + extension(baseName(video.filename), ".mp4");
        store(path, video.data);
        Map<String, String> v = new LinkedHashMap<String, String>();
        v.put("id", id);
        v.put("videoname", p.get("videoname"));
        v.put("teacherid", p.get("teacherid"));
        v.put("category", p.get("category"));
        v.put("attribute", p.get("attribute") == null ? "" : p.get("attribute"));
        v.put("isnice", isEmpty(p.get("isnice")) ? "0" : p.get("isnice"));
        v.put("authority", isEmpty(p.get("authority")) ? "0" : p.get("authority"));
        v.put("status", "1");
        v.put("clicks", "0");
        v.put("scores", "0");
        v.put("length", mp4Length(video.data));
        v.put("uploadtime", now());
        v.put("thumbnailpath", "/images/thumb_upload.png");
        v.put("path", path);
        v.put("keywords", p.get("keywords") == null ? "" : p.get("keywords"));
        v.put("profile", p.get("profile") == null ? "" : p.get("profile"));
        rows("videos").add(v);
        return Answer.text(OK);
    }

    /** The length (mm:ss or h:mm:ss) an MP4 file's movie header (mvhd) gives, "00:00" when it has none. */
    private static String mp4Length(byte[] d) {
        for (int i = 0; i + 36 <= d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                boolean v1 = d[i + 4] == 1;
                long scale = readUnsigned(d, i + (v1 ? 24 : 16), 4);
                long duration = readUnsigned(d, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                if (scale > 0) {
                    long s = duration / scale;
                    return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                            : String.format("%02d:%02d", s / 60, s % 60);
                }
            }
        }
        return "00:00";
    }

    private static long readUnsigned(byte[] d, int at, int n) {
        long v = 0;
        for (int i = 0; i < n && at + i < d.length; i++) {
            v = (v << 8) | (d[at + i] & 0xff);
        }
        return v;
    }

    private void store(String path, byte[] data) throws IOException {
        File f = new File(uploadDir, path.substring("/upload/".length()));
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // ------------------------------------------------------------------ helpers

    private List<Map<String, String>> rows(String table) {
        Seed.Table t = tables.get(table);
        if (t == null) {
            t = new Seed.Table();
            tables.put(table, t);
        }
        return t.rows;
    }

    private Map<String, String> find(String table, String column, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, String> row : rows(table)) {
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }

    private Map<String, String> user(String id) {
        return isEmpty(id) ? null : find("users", "id", id);
    }

    private String nextId(String table) {
        int max = 0;
        for (Map<String, String> row : rows(table)) {
            max = Math.max(max, toInt(row.get("id"), 0));
        }
        return String.valueOf(max + 1);
    }

    private static <T> List<T> page(List<T> list, int start, int size) {
        int from = Math.min(Math.max(start, 0), list.size());
        int to = Math.min(from + Math.max(size, 0), list.size());
        return new ArrayList<T>(list.subList(from, to));
    }

    private static void sortDesc(List<Map<String, String>> list, final String column) {
        Collections.sort(list, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get(column).compareTo(a.get(column));
            }
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Date time(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
        } catch (ParseException e) {
            throw new IllegalStateException("Bad time in the data: " + value, e);
        }
    }

    /** A time as the comment lists show it: yyyy-MM-dd HH:mm. */
    private static String minutes(String time) {
        return time.length() > 16 ? time.substring(0, 16) : time;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String baseName(String filename) {
        if (filename == null) {
            return "";
        }
        int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return filename.substring(slash + 1);
    }

    /** The extension of a file name with its dot, or def. */
    private static String extension(String name, String def) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot > name.length() - 6 ? name.substring(dot).toLowerCase() : def;
    }
}
