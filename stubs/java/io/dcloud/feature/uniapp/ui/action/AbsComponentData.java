package io.dcloud.feature.uniapp.ui.action;

/**
 * Stand-in for the JS app host: the data a page gives a component (see BasicComponentData).
 */
public abstract class AbsComponentData {
}
