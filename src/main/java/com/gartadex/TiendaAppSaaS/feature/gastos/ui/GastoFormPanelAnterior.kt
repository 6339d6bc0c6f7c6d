// Vistas previas de otra versión de GastoFormPanel (GastoFormCatalogos, FormaPago), fuera del build:
// movidas tal cual desde GastoFormPanel.kt.
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.gastos.model.MetodoPagoGasto
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * Shows the new-expense state: only the date is set in the form, and the catalog holds two
 * classifications that share the same second field and group label. Nothing is saving or loading,
 * and confirmarEnlace is off.
 */
@Preview(name = "Registrar gasto", widthDp = 560, heightDp = 1000)
@Composable
private fun GastoFormNuevoPreview() {
    // Uses the theme's default mode, since no themeMode is passed. The errors preview, by
    // contrast, forces DARK.
    TiendaAppSaaSTheme {
        // GastoFormCallbacks takes nine no-op lambdas by position, so no interaction in the
        // preview has any effect. If that constructor gains or loses a parameter, all three
        // previews must change their lambda count to match.
        GastoFormPanel(
            form = GastoFormState(fecha = "2026-07-12"),
            catalogos = GastoFormCatalogos(
                clasificaciones = listOf(
                    GastoClasificacion(1, 1, "Gastos Operativos", "OPE", "Regulares"),
                    GastoClasificacion(2, 1, "Gastos Administrativos", "ADM", "Regulares")
                )
            ),
            callbacks = GastoFormCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            isSaving = false,
            isCatalogosLoading = false,
            confirmarEnlace = false
        )
    }
}

/**
 * Saving and catalog loading are both on, with empty catalogs, to show the blocked state alongside
 * visible errors.
 */
@Preview(name = "Registrar gasto con errores", widthDp = 560, heightDp = 900)
@Composable
private fun GastoFormErroresPreview() {
    // Of the three previews, this is the only one rendered in ThemeMode.DARK. Error text and
    // blocked controls therefore appear on dark surfaces.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // The form sets enviando true while isSaving is also passed as true. errorsVisible,
        // together with a cuentaContableError message, puts the account field into its error
        // display. The classification and account names are long strings, so those fields are
        // shown holding wide values.
        GastoFormPanel(
            form = GastoFormState(
                fecha = "2026-10-02",
                descripcion = "Servicio importado",
                monto = "1440000",
                formaPago = FormaPago.EFECTIVO,
                clasificacionNombre = "RHEPA Ciencias Naturales",
                cuentaContableNombre = "72490 Construcciones en proceso - Área 999",
                cuentaContableError = "Selecciona una subcuenta válida.",
                errorsVisible = true,
                enviando = true
            ),
            catalogos = GastoFormCatalogos(),
            callbacks = GastoFormCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            isSaving = true,
            isCatalogosLoading = true,
            confirmarEnlace = false
        )
    }
}

/**
 * Shows the edit state. The title is overridden, payment is by transfer with a reference, and the
 * voucher type is a credit note. This is the only preview with confirmarEnlace set to true.
 */
@Preview(name = "Editar gasto", widthDp = 560, heightDp = 760)
@Composable
private fun GastoFormEditarPreview() {
    // Default theme mode, the same as the new-expense preview.
    TiendaAppSaaSTheme {
        // Catalogs are empty but isCatalogosLoading is false, so this preview shows empty catalogs
        // with no loading flag. The form has no classification or account names set.
        GastoFormPanel(
            form = GastoFormState(
                titulo = "Editar Gasto",
                fecha = "2026-07-12",
                descripcion = "Pago de prueba",
                monto = "15000",
                formaPago = FormaPago.TRANSFERENCIA,
                comprobante = TipoComprobante.NOTA_CREDITO,
                referencia = "Transferencia BN"
            ),
            catalogos = GastoFormCatalogos(),
            callbacks = GastoFormCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            isSaving = false,
            isCatalogosLoading = false,
            confirmarEnlace = true
        )
    }
}
