package cn.lorvaria.minecraftchina.fragment;

/**
 * Article list of the "typeid" argument (creature categories, story pages): the same paged list
 * as MapFragment, under the name the creature tab adapters use.
 */
public class SPFragment extends MapFragment {
}
