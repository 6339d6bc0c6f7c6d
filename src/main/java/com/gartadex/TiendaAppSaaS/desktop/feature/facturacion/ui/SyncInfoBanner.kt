/*
 * Shows a collapsible banner with the sync status: live progress while `sincronizando` is true,
 * then a result line that stays visible for a while after the sync ends. The caller owns the sync
 * flags and counts. Two remembered flags decide whether the banner is shown: `mostrarListo` keeps
 * it up after the sync ends, and `cerradoManualmente` hides it when the user dismisses it.
 * `AnimatedContent` cross-fades between the syncing layout and the finished layout.
 * `resumenCambios` builds the summary text when changes were applied.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.coroutines.delay

/**
 * The composable is stateless apart from the two remembered flags. It reacts only to changes in
 * `sincronizando`, so the counts and `faseCombos` affect the text but never the visibility.
 */
@Composable
fun SyncInfoBanner(
    sincronizando: Boolean,
    estaActualizado: Boolean,
    productosCambiados: Int,
    combosCambiados: Int,
    syncProgreso: Int,
    syncTotal: Int,
    faseCombos: Boolean,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    
    // Set to true when a sync starts and cleared after the delay. It starts false, so if the
    // banner is first composed while not syncing, it stays hidden.
    var mostrarListo by remember { mutableStateOf(false) }
    // The close button sets this flag. It is reset only when a new sync starts, so a dismissal
    // hides every result until the next sync.
    var cerradoManualmente by remember { mutableStateOf(false) }

    // Once syncing ends, the result stays visible for 5 seconds before hiding
    LaunchedEffect(sincronizando) {
        // `LaunchedEffect` cancels its previous coroutine whenever `sincronizando` changes. If a
        // new sync starts inside the five-second window, the pending delay is dropped and
        // `mostrarListo` simply stays true.
        if (sincronizando) {
            mostrarListo = true
            cerradoManualmente = false
        } else if (mostrarListo) {
            delay(5000L)
            mostrarListo = false
        }
    }

    // The banner is shown while syncing, or during the result window, unless the user has closed
    // it.
    val visible = (sincronizando || mostrarListo) && !cerradoManualmente

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
        exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
    ) {
        AppSurface(
            modifier = Modifier.fillMaxWidth(),
            shape = AppTheme.shapes.large,
            color = cs.primaryContainer
        ) {
            // The lambda uses `esSync`, the state being drawn, rather than `sincronizando`, so the
            // outgoing layout keeps its own icon and text during the fade.
            AnimatedContent(
                targetState = sincronizando,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "SyncBannerContent",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spaceLarge,
                        top = Dimens.spaceSmall,
                        end = Dimens.spaceSmall,
                        bottom = Dimens.spaceSmall
                    )
            ) { esSync ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // `faseCombos` only selects the noun shown in the progress text.
                    val fase = if (faseCombos) "combos" else "productos"
                    AppIcon(
                        icon = if (esSync) AppIcons.sync else AppIcons.checkCircle,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = cs.onPrimaryContainer
                    )
                    
                    // Branch order matters. While syncing with `syncTotal` 0, the text is
                    // "Actualizando productos...". `estaActualizado` is checked only once syncing
                    // has ended.
                    val texto = when {
                        esSync && syncTotal > 0 ->
                            "Actualizando... $syncProgreso / $syncTotal $fase"
                        esSync ->
                            "Actualizando $fase..."
                        estaActualizado ->
                            "Sin cambios, todo sincronizado"
                        else ->
                            resumenCambios(productosCambiados, combosCambiados)
                    }
                    
                    AppText(
                        text = texto,
                        modifier = Modifier.weight(1f),
                        color = cs.onPrimaryContainer,
                        style = AppTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1
                    )

                    // The close button exists only in the finished layout, so a running sync
                    // cannot be dismissed.
                    if (!esSync) {
                        AppIconButton(
                            onClick = { cerradoManualmente = true },
                            modifier = Modifier.size(24.dp)
                        ) {
                            AppIcon(
                                icon = AppIcons.close,
                                contentDescription = "Cerrar",
                                modifier = Modifier.size(14.dp),
                                tint = cs.onPrimaryContainer
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Zero counts drop out of the text, and the final plural follows the combined total. For example,
 * (1, 1) gives "1 producto y 1 combo actualizados", (2, 0) gives "2 productos actualizados", (1,
 * 0) gives "1 producto actualizado", and (0, 0) gives "Sincronizado".
 */
private fun resumenCambios(productos: Int, combos: Int): String {
    val cuerpo = listOfNotNull(
        productos.takeIf { it > 0 }?.let { "$it producto${if (it != 1) "s" else ""}" },
        combos.takeIf { it > 0 }?.let { "$it combo${if (it != 1) "s" else ""}" },
    ).joinToString(" y ")
    if (cuerpo.isEmpty()) return "Sincronizado"
    return "$cuerpo actualizado${if (productos + combos != 1) "s" else ""}"
}

/**
 * The arguments describe a finished sync with one product and one combo changed, the case whose
 * text comes from `resumenCambios`.
 */
@Preview
@Composable
private fun SyncInfoBannerPreview() {
    TiendaAppSaaSTheme {
        SyncInfoBanner(
            sincronizando = false,
            estaActualizado = false,
            productosCambiados = 1,
            combosCambiados = 1,
            syncProgreso = 0,
            syncTotal = 0,
            faseCombos = false,
        )
    }
}
