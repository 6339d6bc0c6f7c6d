/*
 * Holds three identical pairs of stored composables, each showing EjemplosSlidingTabs on an
 * AppSurface filled with the theme's surface color. In each pair, the second lambda hands the
 * first to the surface as its content.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme

object ComposableSingletonsAppSlidingTabsKt {
    /**
     * Inner half of the first pair, read by the surface lambda that follows it.
     */
    internal val `lambda$-1113203367`: @Composable (() -> Unit) = {
        EjemplosSlidingTabs()
    }

    internal val `lambda$-43744936`: @Composable (() -> Unit) = {
        AppSurface(color = AppTheme.colorScheme.surface, content = `lambda$-1113203367`)
    }

    internal val `lambda$-510626485`: @Composable (() -> Unit) = {
        EjemplosSlidingTabs()
    }

    internal val `lambda$-1717153492`: @Composable (() -> Unit) = {
        AppSurface(color = AppTheme.colorScheme.surface, content = `lambda$-510626485`)
    }

    internal val `lambda$628565691`: @Composable (() -> Unit) = {
        EjemplosSlidingTabs()
    }

    internal val `lambda$1880934138`: @Composable (() -> Unit) = {
        AppSurface(color = AppTheme.colorScheme.surface, content = `lambda$628565691`)
    }
}
