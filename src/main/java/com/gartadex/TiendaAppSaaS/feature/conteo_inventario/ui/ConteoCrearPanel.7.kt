package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import java.util.UUID

@Composable
private fun CatalogoVacio(form: ConteoCrearFormState, onSincronizar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceExtraLarge * 2),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        when {
            // The sync check must stay ahead of the search branch. Otherwise an empty list from a
            // catalog that was never downloaded would show "Sin coincidencias" instead of offering
            // to sync. A null value means the sync status is not known yet, so only a spinner is
            // shown.
            form.catalogoSincronizado == null -> {
                AppCircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = Dimens.progressStroke)
            }

            form.catalogoSincronizado == false -> {
                CatalogoVacioMensaje(
                    cs = cs,
                    ty = ty,
                    icono = AppIcons.cloud,
                    titulo = "Catálogo no descargado",
                    texto = "Los productos se leen del catálogo local de este dispositivo y todavía no se ha descargado.",
                    accion = {
                        AppButton(
                            onClick = onSincronizar,
                            modifier = Modifier.fillMaxWidth(0.5f),
                            text = "Sincronizar ahora",
                        )
                    },
                )
            }

            // isNotBlank treats a search of only spaces as no search, so that case falls through
            // to the "no products with stock" message.
            form.busqueda.isNotBlank() -> {
                CatalogoVacioMensaje(
                    cs = cs,
                    ty = ty,
                    icono = AppIcons.searchOff,
                    titulo = "Sin coincidencias",
                    texto = "Ningún producto coincide con la búsqueda. Revisa el texto o escanea el código.",
                )
            }

            else -> {
                CatalogoVacioMensaje(
                    cs = cs,
                    ty = ty,
                    icono = AppIcons.inventory2,
                    titulo = "Sin productos con stock",
                    texto = "Solo se pueden auditar productos que controlan stock, y ninguno del catálogo lo hace.",
                )
            }
        }
    }
}

/**
 * Confirmación para crear un levantamiento inicial. Mientras se envía, el diálogo no se puede cerrar.
 */
@Composable
fun ConteoInicialCrearDialog(
    state: ConteoInicialCrearState,
    onObservacion: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Closing is blocked three ways while submitting: this callback check, plus the back-press and
    // outside-tap flags. Each path can end the dialog on its own, so they must change together.
    AppDialog(
        onDismissRequest = {
            if (!state.isSubmitting) onCerrar()
        },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text(
                text = "Confirmar levantamiento inicial",
                style = AppTheme.typography.titleMedium,
                color = cs.onSurface,
            )
            Text(
                text = state.texto,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
            )
            Text(
                text = "El inventario teórico y el stock mínimo se mostrarán usando la última sincronización disponible en este dispositivo.",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
            )
            // The field is locked during submission so the observation cannot change after
            // confirmation has started.
            AppTextField(
                value = state.observacion,
                onValueChange = onObservacion,
                label = "Observación (opcional)",
                isDisabled = state.isSubmitting,
                singleLine = false,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                // The cancel button is disabled for the same reason as dismissal: onCerrar must
                // not run while a submission is in progress.
                AppButton(
                    onClick = onCerrar,
                    text = "Cancelar",
                    enabled = !state.isSubmitting,
                )
                // Disabling confirm while submitting prevents a second tap from sending a
                // duplicate creation request.
                AppButton(
                    onClick = onConfirmar,
                    text = "Crear levantamiento",
                    enabled = !state.isSubmitting,
                )
            }
        }
    }
}

/* -------- Previsualizaciones -------- */

@Preview(name = "Nueva revisión puntual", widthDp = 1200, heightDp = 760)
@Composable
private fun ConteoCrearPreview() {
    TiendaAppSaaSTheme {
        // The cart entries are a positive count (18), a negative count (-2) and a zero count (0),
        // so odd quantities can be checked at a glance. linkedMapOf keeps that insertion order.
        ConteoCrearPanel(
            state =
                ConteoCrearState(
                    busqueda = "coca",
                    catalogo = listOf(cerveza, bebida, leche, champu, esponja),
                    catalogoSincronizado = true,
                    carrito =
                        linkedMapOf(
                            cerveza.id to ConteoLocalLinea(cerveza, 18f),
                            leche.id to ConteoLocalLinea(leche, -2f),
                            esponja.id to ConteoLocalLinea(esponja, 0f),
                        ),
                ),
        )
    }
}

/**
 * The ids are fresh random UUIDs each time the process starts. They are stable only within one
 * run, which is enough for keying the cart by id.
 */
private val cerveza =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Cerveza Pilsen Lata 355ml",
        codigoBarras = "7750000000017",
        precioVenta = 1.60,
        categoria = "Bebidas",
        controlaStock = true,
        stockActual = 120.0,
        stockMinimo = 24.0,
    )
private val bebida =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Gaseosa Cola 1.5L",
        codigoBarras = "7750000000024",
        precioVenta = 1.45,
        categoria = "Bebidas",
        controlaStock = true,
        stockActual = 42.0,
        stockMinimo = 12.0,
    )
private val leche =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Leche Entera UHT 200ml",
        codigoBarras = "7750000000031",
        precioVenta = 0.95,
        categoria = "Lácteos",
        controlaStock = true,
        stockActual = 18.0,
        stockMinimo = 12.0,
    )
/**
 * stockActual equals stockMinimo here, and the next product has a minimum of 0. Together they show
 * how the boundary values render.
 */
private val champu =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Champú Nutritivo 400ml",
        codigoBarras = "7750000000048",
        precioVenta = 5.50,
        categoria = "Cuidado personal",
        controlaStock = true,
        stockActual = 8.0,
        stockMinimo = 8.0,
    )
private val esponja =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Esponja de Cocina Multiuso",
        codigoBarras = "7750000000055",
        precioVenta = 0.60,
        categoria = "Hogar",
        controlaStock = true,
        stockActual = 60.0,
        stockMinimo = 0.0,
    )
