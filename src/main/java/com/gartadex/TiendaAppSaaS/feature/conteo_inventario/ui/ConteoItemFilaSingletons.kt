/*
 * Keeps button and sample content as composable lambdas in top-level values, so each is built once
 * and the same instance is reused across recompositions.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * The RowScope receiver fits row-shaped slots; the icon has no description because the text beside
 * it labels the button.
 */
internal val agregarRegistroButtonContent: @Composable RowScope.() -> Unit = { AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(Dimens.spaceSmall)); AppText("Agregar registro") }
/**
 * Same layout as the lambda above, with a check icon.
 */
internal val terminarButtonContent: @Composable RowScope.() -> Unit = { AppIcon(icon = AppIcons.check, contentDescription = null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(Dimens.spaceSmall)); AppText("Terminar") }
/**
 * No receiver, so it fits any plain composable slot.
 */
internal val itemsEjemploSecondPreviewContent: @Composable () -> Unit = { ItemsEjemplo() }
/**
 * Same add icon as the first lambda, with a different label.
 */
internal val contarButtonContent: @Composable RowScope.() -> Unit = { AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(Dimens.spaceSmall)); AppText("Contar") }
/**
 * Same body as the other ItemsEjemplo lambda, kept as a separate instance.
 */
internal val itemsEjemploPreviewContent: @Composable () -> Unit = { ItemsEjemplo() }
