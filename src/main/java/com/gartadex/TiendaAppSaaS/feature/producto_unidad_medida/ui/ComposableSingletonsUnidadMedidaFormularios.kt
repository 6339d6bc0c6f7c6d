/*
 * Holds shared composable lambdas for the unit-of-measure forms: four icons, all sized by
 * Dimens.smallIconSize, and a "Cancelar" label. As top-level vals, each lambda is created once and
 * the same instance is reused wherever it is passed.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal val formularioStraightenIcon: @Composable () -> Unit = { AppIcon(AppIcons.straighten, null, Modifier.size(Dimens.smallIconSize)) }
internal val formularioLabelIcon: @Composable () -> Unit = { AppIcon(AppIcons.label, null, Modifier.size(Dimens.smallIconSize)) }
internal val formularioQrCodeIcon: @Composable () -> Unit = { AppIcon(AppIcons.qrCode2, null, Modifier.size(Dimens.smallIconSize)) }
internal val formularioNotesIcon: @Composable () -> Unit = { AppIcon(AppIcons.notes, null, Modifier.size(Dimens.smallIconSize)) }
/**
 * The RowScope receiver lets this lambda fill a slot declared as RowScope.() -> Unit.
 */
internal val formularioCancelarText: @Composable RowScope.() -> Unit = { AppText(text = "Cancelar") }
