package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator

/**
 * The header stays fixed at the top and only the two-column body scrolls.
 */
@Composable
private fun EmpresaInfoPanel(
    state: EmpresaUiState,
    viewModel: EmpresaViewModel
) {
    // The profile may be null; every section receives it as is, and the referral check below reads
    // it through safe calls.
    val perfil = state.perfil
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EncabezadoDetalle(
            icon = AppIcons.business,
            title = "Información de la empresa",
            subtitle = "Datos fiscales, contacto, horario y color de marca",
            accionesEncabezado = { EmpresaInfoPanelEncabezado(viewModel, state, this) }
        )

        // The bar sits in the outer column, outside the scrolling row, so it stays visible under
        // the header while the sections below scroll.
        if (state.isLoading) {
            AppLinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge * 2)
            )
        }

        // Dos columnas equilibradas; el encabezado se mantiene arriba y la fila completa
        // se desplaza verticalmente cuando el contenido desborda.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = Dimens.spaceExtraLarge * 2,
                    top = Dimens.spaceSmall,
                    end = Dimens.spaceExtraLarge * 2,
                    bottom = Dimens.spaceExtraLarge * 2
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top
        ) {
            // Both columns use weight 1f, so each gets half of the row width left after the
            // spacing between them.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.Start
            ) {
                SeccionEmpresa(
                    icon = AppIcons.badge,
                    title = "Identificación",
                    subtitle = "Nombre comercial, NIT y nombre fiscal",
                    content = { EmpresaInfoPanelIdentificacion(perfil, this) }
                )
                SeccionEmpresa(
                    icon = AppIcons.accountBalance,
                    title = "Fiscal",
                    subtitle = "Régimen y dirección fiscal",
                    content = { EmpresaInfoPanelFiscal(perfil, this) }
                )
                SeccionEmpresa(
                    icon = AppIcons.contactPhone,
                    title = "Contacto",
                    subtitle = "Teléfono y correo electrónico",
                    content = { EmpresaInfoPanelContacto(perfil, this) }
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.Start
            ) {
                SeccionEmpresa(
                    icon = AppIcons.place,
                    title = "Localización",
                    subtitle = "Idioma y zona horaria",
                    content = { EmpresaInfoPanelLocalizacion(perfil, this) }
                )
                // A null profile, a null code or a blank code all hide the referral section;
                // takeIf turns a blank string into null so one null check covers every case.
                val codigo = perfil?.codigoReferido?.takeIf { it.isNotBlank() }
                if (codigo != null) {
                    SeccionEmpresa(
                        icon = AppIcons.share,
                        title = "Código de referido",
                        subtitle = "Compártelo para invitar a otras empresas",
                        content = { EmpresaInfoPanelCodigoReferido(codigo, this) }
                    )
                }
                // These two fields always render, even when the profile or its color seed is null.
                HorarioServicioReadOnlyCard(perfil)
                ColorTemaReadOnlyField(perfil?.colorSeed)
            }
        }
    }
}
