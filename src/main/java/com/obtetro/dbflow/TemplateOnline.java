package com.obtetro.dbflow;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The catalogue server's reply: {"page":[...]}, one PageBean per template.
 */
public class TemplateOnline {

    @JsonProperty("page")
    private List<PageBean> page;

    public List<PageBean> getPage() {
        return page;
    }
}
