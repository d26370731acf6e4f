package io.dcloud.feature.uniapp.ui.component;

/**
 * Stand-in for the JS app host: the parent container of a component; nothing of it is used.
 */
public class AbsVContainer {
}
