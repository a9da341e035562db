package cn.lorvaria.minecraftchina.fragment;

/**
 * One tab of VideoListPage: the paged article list of the "typeid" argument. It is the same
 * screen as MapFragment (video_list_fragment layout, page name "VideoFragment").
 */
public class VideosFragment extends MapFragment {
}
