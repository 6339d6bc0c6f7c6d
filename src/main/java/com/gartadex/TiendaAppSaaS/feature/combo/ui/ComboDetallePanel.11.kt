package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboComponenteResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.FiguraNivelResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.NivelComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilledButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlin.math.roundToLong

/** Diálogo de confirmación (desactivar / baja) del cambio de estado de un COMBO. */
@Composable
private fun CambioEstadoDialog(
    cambio: CambioEstadoCombo,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Only BAJA gets the termination texts. Every other CambioEstadoCombo value is shown as a
    // deactivation.
    val baja = cambio == CambioEstadoCombo.BAJA
    // While enviando is true, outside clicks, the back button and onDismiss are all blocked. The
    // dialog cannot close while the state change is still being sent.
    AppDialog(
        onDismiss = { if (!enviando) onDismiss() },
        dismissibleByClickOutside = !enviando,
        dismissibleBackButton = !enviando,
    ) {
        Column {
            Text(
                text = if (baja) "Dar de baja el combo" else "Desactivar el combo",
                style = AppTheme.extended.titleLarge,
                color = cs.onSurface,
            )
            Text(
                text = if (baja) {
                    "El combo quedará terminado y su código se irá a la papelera. Podrá restaurarlo " +
                        "después como DESACTIVADO. ¿Continuar?"
                } else {
                    "El combo dejará de venderse, pero seguirá visible en el catálogo y podrá " +
                        "reactivarse. ¿Continuar?"
                },
                style = AppTheme.extended.bodyLarge,
                color = cs.onSurfaceVariant,
            )
            Row(modifier = Modifier.align(Alignment.End)) {
                // Cancelar is disabled during sending so the in-flight request is not abandoned
                // from this dialog.
                AppTextButton(onClick = onDismiss, text = "Cancelar", enabled = !enviando)
                // Confirmar is disabled while enviando so a second click cannot send the change
                // twice.
                AppFilledButton(
                    onClick = onConfirmar,
                    text = if (baja) "Dar de baja" else "Desactivar",
                    enabled = !enviando,
                )
            }
        }
    }
}

/** Formatea un número con un decimal, redondeando a la décima más cercana. */
fun unDecimal(v: Double): String {
    // Scaling by 10 before rounding keeps exactly one decimal. For example, 2.36 becomes 23.6,
    // rounds to 24 and prints as "2.4". A NaN input makes roundToLong throw.
    val r = (v * 10).roundToLong()
    // The sign comes from the rounded value, not from v. So -0.04 rounds to 0 and prints "0.0"
    // with no minus sign.
    val signo = if (r < 0L) "-" else ""
    // The sign is taken off first because Kotlin's / and % keep the operand's sign. Without abs,
    // -12 would print as "-1.-2" instead of "-1.2".
    val a = kotlin.math.abs(r)
    return "$signo${a / 10}.${a % 10}"
}

/** Combo de ejemplo para el preview del panel. */
private fun comboDetalleEjemplo() = ComboDetalleResponse(
    id = 1L, estado = "CERRADO", codigo = "CMB-0001", nombre = "Combo desayuno",
    presentacion = "Café, pan y fruta", tipoCombo = "oferta",
    skuUnidadBase = "7501234567890", unidadMedidaId = 1L, unidadNombre = "Unidad",
    unidadSimbolo = "u", precioVenta = Decimal("45.00"),
    visibleKiosko = true, ultimaEdicion = Decimal("40.00"),
    costoPartePorcentual = Decimal("28.50"), costoPartePorUnidad = Decimal("16.50"),
    combosDisponibles = 12,
    componentes = listOf(
        ComboComponenteResponse(
            id = 10L, nombre = "Café americano", ingredienteId = 101L, presentacion = "Taza",
            cantidad = 1.0, piezas = 1.0, costoUnitario = Decimal("5.00"), costoParte = Decimal("15.00"),
            costoPorcentualMovil = 40.0,
        ),
        ComboComponenteResponse(
            id = 11L, nombre = "Pan francés", ingredienteId = 111L, presentacion = "Bolsa de 5",
            cantidad = 5.0, piezas = 2.0, costoUnitario = Decimal("1.20"), costoParte = Decimal("12.00"),
            costoPorcentualMovil = 120.0,
        ),
        ComboComponenteResponse(
            id = 12L, nombre = "Jugo de naranja", ingredienteId = 121L, presentacion = "Vaso",
            cantidad = 1.0, piezas = 1.0, costoUnitario = Decimal("6.00"), costoParte = Decimal("18.00"),
            costoPorcentualMovil = 0.0, tieneFiguras = false,
        ),
    ),
)

/** Surtido de ejemplo (un solo nivel) para el preview del panel. */
private fun surtidoEjemplo() = ComboDetalleResponse(
    id = 2L, estado = "ABIERTO", codigo = "CMB-0002", nombre = "Docena de panes surtidos",
    precioSurtido = Decimal("24.00"),
    niveles = listOf(
        NivelComboResponse(
            id = 5L, nombre = "Docena", comboId = 2L, cantidadNivel = 1L, piezasCaben = 12.0,
            proporcion = 0.5, costoNivel = Decimal("24.00"),
            componentes = listOf(
                FiguraNivelResponse(
                    id = 20L, nombre = "Pan dulce", ingredienteId = 201L, unidadNombre = "Unidad",
                    piezas = 1.0, costoUnitario = Decimal("2.50"), costoPorcentualMovil = 6.0,
                ),
                FiguraNivelResponse(
                    id = 21L, nombre = "Cuernito", ingredienteId = 211L, unidadNombre = "Unidad",
                    piezas = 1.0, costoUnitario = Decimal("3.00"), costoPorcentualMovil = 6.0,
                    seleccionada = false,
                ),
            ),
        ),
    ),
)

@Preview(name = "Detalle de combo", widthDp = 480, heightDp = 900)
@Composable
private fun ComboDetallePreview() {
    // Both previews pass a default ComboDetalleCallbacks, so they need no screen wiring.
    TiendaAppSaaSTheme { Surface { ComboDetalleContent(comboDetalleEjemplo(), ComboDetalleCallbacks()) } }
}

@Preview(name = "Detalle de surtido oscuro", widthDp = 480, heightDp = 800)
@Composable
private fun SurtidoDetallePreview() {
    // The surtido sample uses the dark theme, so this preview also shows the detail in dark mode.
    TiendaAppSaaSTheme(ThemeMode.DARK) { Surface { ComboDetalleContent(surtidoEjemplo(), ComboDetalleCallbacks()) } }
}
