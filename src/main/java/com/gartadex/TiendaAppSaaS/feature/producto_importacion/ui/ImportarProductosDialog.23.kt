package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.panelNeutro
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Paso de importación: a la izquierda el modo elegido, la pregunta de stock y
// los avisos; a la derecha el panel con el resumen de lo que se va a crear.
@Composable
private fun PasoImportar(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Without a summary there is nothing to show, so the whole step renders empty until
    // `state.resumen` is set.
    val r = state.resumen ?: return
    // Only the initial-catalogue mode loads stock. This flag drives the double-count warning, the
    // stock options and the two inventory figures in the panel.
    val conExistencia = state.modo == ModoImportacion.CATALOGO_INICIAL

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge + Dimens.spaceSmall),
    ) {
        // Takes all width left after the 320 dp panel and scrolls on its own, so the summary stays
        // in view.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge + Dimens.spaceSmall),
        ) {
            // Qué se está importando, con el acceso para cambiarlo a la mano.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceContainerLow)
                    .padding(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    AppText("Estás importando", color = cs.onSurfaceVariant, style = ty.labelMedium)
                    AppText(
                        tituloModo(state.modo),
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = ty.bodyLarge,
                    )
                }
                // Changing the mode goes back to the column step rather than switching in place.
                AppTextButton(onClick = { vm.irA(PasoImportacion.COLUMNAS) }) { AppText("Cambiar") }
            }

            Pregunta("¿Estos productos controlan stock?") {
                // The stock options receive `conExistencia` so they can follow the selected mode,
                // plus the scope provided by `Pregunta`.
                OpcionesControlStock(state, vm, conExistencia, this)
            }

            // Aviso del doble conteo de stock al cargar existencias y
            // registrar además la compra.
            if (conExistencia) {
                Aviso(
                    texto = "Si estos productos vienen en una factura, elige «Crear productos» y " +
                        "registra la compra en Compras. Si cargas existencias aquí y además " +
                        "registras la compra, el stock queda doble.",
                    error = false,
                )
            }

            // Any row with an error blocks the import, because it is all or nothing. The count
            // picks the singular "fila" only for exactly 1, so 0 never reaches here and 2 or more
            // read "filas".
            if (r.conError > 0) {
                Aviso(
                    texto = "Hay ${r.conError} ${if (r.conError == 1) "fila" else "filas"} con error. " +
                        "Corrígelas o exclúyelas en Revisión: la importación es todo o nada.",
                    error = true,
                )
            }
        }

        Column(
            modifier = Modifier
                .width(320.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.panelNeutro)
                .padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText("Resumen", color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.titleMedium)
            Cifra("Productos a crear", r.importables.toString(), grande = true)
            Cifra("Con código automático", r.conCodigoAutomatico.toString())
            // Stock count and inventory value at cost only make sense when stock is loaded, so the
            // other modes hide them.
            if (conExistencia) {
                Cifra("Con existencias en Tienda", r.conExistencia.toString())
                Cifra("Valor del inventario al costo", formatoQ(r.valorInventario))
            }
            Cifra("Excluidas", r.excluidas.toString())

            // Takes the leftover height so the destination note and status sit at the bottom of
            // the panel.
            Spacer(Modifier.weight(1f))

            // Destino fijo de la importación: departamento, categoría y unidad.
            AppText(
                "Todo entra en el departamento y la categoría GENERAL, con la unidad UNIDAD.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )

            // The green confirmation replaces the hint only after `state.importado` is true. Both
            // texts say nothing is sent to the server.
            if (state.importado) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(cs.successGreenContainer)
                        .padding(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppIcon(AppIcons.checkCircle, null, tint = cs.successGreen, modifier = Modifier.size(18.dp))
                    AppText("Prueba lista. Todavía no se envía nada al servidor.",
                        color = cs.onSurface, style = ty.bodySmall)
                }
            } else {
                AppText(
                    "Vista de prueba: «Importar» todavía no envía nada al servidor.",
                    color = cs.onSurfaceVariant.copy(alpha = .8f),
                    style = ty.labelSmall,
                )
            }
        }
    }
}
