/*
 * Supplies shared composable lambdas for the unit-of-measure selector overlay: a search icon, a
 * "Cancelar" label and two preview lambdas. The list preview stacks two UnidadMedidaListItem
 * samples in a padded Column. Their positional flags differ only in the first two values. The
 * surface preview passes that whole list lambda to AppSurface as its content, so any change to the
 * list preview also shows up in the surface preview.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Unlike the form icons, no size modifier is given here, so the icon keeps whatever default size
 * AppIcon applies.
 */
internal val selectorSearchIcon: @Composable () -> Unit = { AppIcon(AppIcons.search, null) }
/**
 * This has the same text as formularioCancelarText in the forms file but is a separate instance,
 * also with a RowScope receiver.
 */
internal val selectorCancelarText: @Composable RowScope.() -> Unit = { AppText(text = "Cancelar") }
// Sample list items with no-op callbacks
internal val selectorListItemsPreview: @Composable () -> Unit = { Column(modifier = Modifier.padding(Dimens.spaceLarge)) { UnidadMedidaListItem(UnidadMedidaComboResponse(1L, "DOCENA", abreviatura = "DOC"), true, false, true, true, {}, {}, {}, {}); UnidadMedidaListItem(UnidadMedidaComboResponse(2L, "LIBRA", abreviatura = "LB"), false, true, true, true, {}, {}, {}, {}) } }
/**
 * Shows the sample items on the theme's surface color. Both samples have an abbreviation,
 * each with different flag settings.
 */
internal val selectorSurfacePreview: @Composable () -> Unit = { AppSurface(color = AppTheme.colorScheme.surface, content = selectorListItemsPreview) }
