package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// --- Respuesta de sonido --------------------------------------------------------------

@Composable
private fun SonidoCard(draft: PreferenciasDispositivoDraft, actions: ConfiguracionDispositivoActions) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(Modifier.fillMaxWidth()) {
        AppText(
            "Respuesta al escanear",
            style = ty.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSurface,
        )
        AppText(
            "Cómo responde la app cada vez que escaneas un código de barras o QR.",
            style = ty.bodySmall,
            color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.height(Dimens.spaceSmall))
        AppSelectItem(
            label = "Sonido",
            options = DispositivoSonidoPolicy.entries.toList(),
            selected = draft.sonidoScanner,
            onSelected = { actions.onScanSonidoChange(it) },
            optionLabel = { sonido ->
                when (sonido) {
                    DispositivoSonidoPolicy.SOLO_SONIDO -> "Solo sonido"
                    DispositivoSonidoPolicy.SOLO_VIBRACION -> "Solo vibración"
                    DispositivoSonidoPolicy.SONIDO_Y_VIBRACION -> "Sonido y vibración"
                }
            },
        )
    }
}

// --- Config empresa (solo lectura) ------------------------------------------------------------

@Composable
private fun ConfigEmpresaCard(state: ConfiguracionDispositivoUiState, onReintentar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(Modifier.fillMaxWidth()) {
        AppText(
            "Configuración de la empresa",
            style = ty.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSurface,
        )
        val config = state.configEmpresa
        // With no company config loaded, the card shows only the message and a retry button. It
        // never shows empty or default rows.
        if (config == null) {
            AppText(
                "No se pudo cargar la configuración de la empresa.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
            TextButton(onClick = onReintentar) { Text("Reintentar") }
        } else {
            EmpresaSectionLabel("Ventas")
            // These rows only display the company values and offer no controls to change them.
            EmpresaFila("Redondeo", etiquetaRedondeo(config.tipoRedondeo))
            EmpresaFila("Permitir venta sin stock", siNo(config.permitirVentaSinStock))
        }
    }
}

@Composable
private fun EmpresaSectionLabel(texto: String) {
    AppText(
        texto,
        modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
        style = AppTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        color = AppTheme.colorScheme.primary,
    )
}

@Composable
private fun EmpresaFila(etiqueta: String, valor: String) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // The label takes all leftover width through weight(1f), so the value keeps its natural
        // width and sits against the right edge. Top alignment keeps the value on the label's
        // first line when a long label wraps.
        AppText(etiqueta, modifier = Modifier.weight(1f), style = ty.bodyMedium, color = cs.onSurfaceVariant)
        AppText(valor, style = ty.bodyMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
    }
}

private fun siNo(valor: Boolean): String = if (valor) "Sí" else "No"

/**
 * This when has no else branch, so adding a TipoRedondeo value will not compile until it gets a
 * label here.
 */
private fun etiquetaRedondeo(tipo: TipoRedondeo): String =
    when (tipo) {
        TipoRedondeo.ENTERO -> "Al entero"
        TipoRedondeo.MEDIO -> "Al .50"
        TipoRedondeo.CUARTO -> "Al .25/.75"
    }

@Preview(widthDp = 1200, heightDp = 820, name = "Este dispositivo")
@Composable
private fun ConfiguracionDispositivoPreview() {
    TiendaAppSaaSTheme {
        // The preview uses a default state and no-op actions, so nothing in it can be saved or
        // retried.
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(),
            actions = ConfiguracionDispositivoActions(
                onScanSonidoChange = {},
                onGuardar = {},
                onDescartarCambios = {},
                onReintentarConfigEmpresa = {},
            ),
        )
    }
}
