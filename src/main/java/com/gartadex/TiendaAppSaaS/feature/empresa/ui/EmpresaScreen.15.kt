package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.RegimenFiscal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/** Acciones del encabezado: recargar siempre y editar solo si el usuario tiene permiso. */
@Composable
private fun EncabezadoAcciones(viewModel: EmpresaViewModel, state: EmpresaUiState) {
    // Disabled while state.isLoading, so a reload cannot be started while one is already running.
    AppToolbarButton(
        icon = AppIcons.refresh,
        onClick = { viewModel.recargar() },
        enabled = !state.isLoading,
        tooltip = "Recargar (F5)",
    )
    // Read from the view model, not from state, so this check does not depend on the loading flag.
    if (viewModel.puedeEditar) {
        AppButton(onClick = { viewModel.abrir(EmpresaDetalle.EDITAR) }) {
            Text("Editar")
        }
    }
}

@Composable
private fun DatosNombresEmpresa(perfil: EmpresaPerfilResponse?) {
    // perfil is null until the profile loads. Each field then gets null and DatoEmpresa handles
    // the empty value.
    DatoEmpresa("Nombre comercial", perfil?.nombreComercial)
    DatoEmpresa("NIT", perfil?.nit)
    DatoEmpresa("Nombre fiscal", perfil?.nombreFiscal)
}

@Composable
private fun DatosFiscalesEmpresa(perfil: EmpresaPerfilResponse?) {
    // A null perfil or regimenFiscal still goes through fromCodigo. A null result shows "Sin
    // régimen configurado" instead of a label.
    val fiscal = RegimenFiscal.Companion.fromCodigo(perfil?.regimenFiscal)
    DatoEmpresa("Régimen fiscal", fiscal?.label, "Sin régimen configurado")
    DatoEmpresa("Dirección fiscal", perfil?.direccionFiscal)
}

@Composable
private fun DatosContactoEmpresa(perfil: EmpresaPerfilResponse?) {
    DatoEmpresa("Teléfono", perfil?.telefonoContacto)
    DatoEmpresa("Correo", perfil?.correoContacto)
}

@Composable
private fun DatosRegionalEmpresa(perfil: EmpresaPerfilResponse?) {
    DatoEmpresa("Idioma", perfil?.idioma)
    DatoEmpresa("Zona horaria", perfil?.zonaHoraria)
}

@Composable
private fun CodigoReferidoSeccion(codigo: String) {
    CampoCodigoReferido(codigo = codigo)
}

/** Campo de solo lectura con botón para copiar el código de referido al portapapeles. */
@Composable
private fun CampoCodigoReferido(codigo: String) {
    val clipboard = LocalClipboardManager.current
    // The copied flag survives recomposition and is never set back to false here, so the check
    // icon and "Código copiado" tooltip stay until this field leaves composition. It is not keyed
    // on codigo, so a new code keeps the copied look.
    var copiado by remember { mutableStateOf(false) }

    // With readOnly and an onValueChange that ignores input, the text always equals codigo.
    OutlinedTextField(
        value = codigo,
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        label = { Text("Código de referido") },
        modifier = Modifier.fillMaxWidth(),
        trailingIcon = {
            AppTooltip(if (copiado) "Código copiado" else "Copiar código") {
                AppIconButton(
                    onClick = {
                        clipboard.setText(AnnotatedString(codigo))
                        copiado = true
                    },
                ) {
                    AppIcon(
                        if (copiado) AppIcons.checkCircle else AppIcons.contentCopy,
                        "Copiar código",
                        Modifier.size(18.dp),
                        if (copiado) AppTheme.colorScheme.successGreen else AppTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
    )
}
