package selvolix.smartalytics.eval.model.net;

import g.a.e.z.c_2;

/**
 * Plain data holder with public fields. order is a boxed Integer, so it can be null.
 */
public class Story {

    @c_2("code")
    public String code;

    @c_2("content")
    public String content;

    @c_2("bigPicture")
    public String largeImageUrl;

    @c_2("order")
    public Integer order;

    @c_2("smallPicture")
    public String smallImageUrl;

    @c_2("summary")
    public String summary;

    @c_2("topicName")
    public String topicName;
}
