-- ixtenix database schema (H2). SBdb runs this script on an empty database.

-- ==== core: users, projects, well lists, preferences, id counters, templates, ACLs ====
-- Ids come from SBdb.nextControl (max + 1), so there is no counter table.
-- Access: a row's acm is 0 when anyone may write it; otherwise only the users in its <table>_ACL may
-- (and, for CHART and CHTBLOCK, its creator). Audit columns: created/creator, modified/modifier, updated/updater.

CREATE TABLE userdef (
    usr_id      INTEGER NOT NULL PRIMARY KEY,
    abr         VARCHAR(16) NOT NULL,
    colour      INTEGER                        -- RGB
);

CREATE TABLE lastval (                         -- model3.Lastval: per-user preferences
    usr_id      INTEGER NOT NULL,
    lv_key      VARCHAR(64) NOT NULL,
    lv_value    VARCHAR(1000000),
    PRIMARY KEY (usr_id, lv_key)
);

CREATE TABLE project (
    proj_id     INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255),
    acm         INTEGER DEFAULT 0
);

CREATE TABLE project_acl (
    proj_id     INTEGER NOT NULL,
    usr_id      INTEGER NOT NULL
);

CREATE TABLE wellist (                         -- a project's default well list has the project's id
    wellist_id  INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255),
    proj_id     INTEGER
);

CREATE TABLE wellist_mbr (
    wellist_id  INTEGER NOT NULL,
    well_id     INTEGER NOT NULL,
    PRIMARY KEY (wellist_id, well_id)
);

-- Chart templates (ixtenix.core.ChartTemplate)
CREATE TABLE chart (
    chart_id    INTEGER NOT NULL PRIMARY KEY,
    descr       VARCHAR(255),
    comments    VARCHAR(4000),
    props       VARCHAR(1000000),
    header      VARCHAR(1000000),
    cht_key     VARCHAR(1000000),
    proj_id     INTEGER,
    wellist_id  INTEGER,
    sch_id      INTEGER,
    acm         INTEGER DEFAULT 0,
    created     TIMESTAMP,
    creator     INTEGER,
    modified    TIMESTAMP,
    modifier    INTEGER,
    updated     TIMESTAMP,
    updater     INTEGER
);

CREATE TABLE chtmbr (                          -- blocks of a chart
    chart_id    INTEGER NOT NULL,
    block_no    INTEGER NOT NULL,
    block_id    INTEGER NOT NULL,
    well_id     INTEGER,
    wellist_id  INTEGER,
    interp_id   INTEGER,
    props       VARCHAR(1000000),
    caption     VARCHAR(4000),
    PRIMARY KEY (chart_id, block_no)
);

CREATE TABLE chart_acl (
    chart_id    INTEGER NOT NULL,
    usr_id      INTEGER NOT NULL
);

CREATE TABLE chtpref_cht (
    chart_id    INTEGER NOT NULL,
    user_id     INTEGER
);

CREATE TABLE chttag (                          -- ixtenix.tag.ChartTagManager
    tag_id        INTEGER NOT NULL PRIMARY KEY,
    chart_id      INTEGER NOT NULL,
    block_no      INTEGER,
    tag_order     INTEGER,
    width         REAL,
    height        REAL,
    pos_x         REAL,
    pos_y         REAL,
    pos_depth     REAL,
    pos_lat       REAL,
    pos_lon       REAL,
    target_x      REAL,
    target_y      REAL,
    target_depth  REAL,
    target_lat    REAL,
    target_lon    REAL,
    text          VARCHAR(1000000),
    prop          VARCHAR(1000000)
);

-- Block templates (ixtenix.core.BlockTemplate*)
CREATE TABLE chtblock (
    block_id    INTEGER NOT NULL PRIMARY KEY,
    type        VARCHAR(32),
    descr       VARCHAR(255),
    comments    VARCHAR(4000),
    proj_id     INTEGER,
    parent_id   INTEGER,                       -- NULL for parents
    well_id     INTEGER,                       -- children only
    acm         INTEGER DEFAULT 0,
    created     TIMESTAMP,
    creator     INTEGER,
    modified    TIMESTAMP,
    modifier    INTEGER,
    updated     TIMESTAMP,
    updater     INTEGER
);

-- no columns named type/descr/proj_id/modified/modifier/parent_id here: BlockTemplateLoadingHelper
-- uses those unqualified in a join with chtblock
CREATE TABLE chtblockmbr (                     -- panels of a block
    block_id    INTEGER NOT NULL,
    panel_no    INTEGER NOT NULL,
    panel_id    INTEGER NOT NULL,
    interp_id   INTEGER,
    caption     VARCHAR(4000),
    subcaption  VARCHAR(4000),
    sch_id      INTEGER,
    overplot    VARCHAR(8),
    PRIMARY KEY (block_id, panel_no)
);

CREATE TABLE chtblock_acl (
    block_id    INTEGER NOT NULL,
    usr_id      INTEGER NOT NULL
);

CREATE TABLE chtpref_blk (
    user_id     INTEGER NOT NULL,
    well_id     INTEGER NOT NULL,
    block_id    INTEGER NOT NULL
);

CREATE TABLE chtpref_sch (
    user_id     INTEGER NOT NULL,
    well_id     INTEGER NOT NULL,
    block_id    INTEGER NOT NULL
);

-- Panel templates (ixtenix.core.PanelTemplate)
CREATE TABLE chtpanl (
    panel_id    INTEGER NOT NULL PRIMARY KEY,
    type        VARCHAR(32),
    isvisible   CHAR(1),                       -- 'Y'/'N'
    descr       VARCHAR(255),
    comments    VARCHAR(4000),
    isdefault   CHAR(1),                       -- 'Y'/'N'
    prop        VARCHAR(1000000),
    proj_id     INTEGER,
    sch_id      INTEGER,
    std_id      INTEGER,
    envsch_id   INTEGER,
    synsch_id   INTEGER,
    grpset_id   INTEGER,
    agecurve_id INTEGER,
    shape_id    INTEGER,
    acm         INTEGER DEFAULT 0,
    created     TIMESTAMP,
    creator     INTEGER,
    modified    TIMESTAMP,
    modifier    INTEGER,
    updated     TIMESTAMP,
    updater     INTEGER
);

CREATE TABLE chtpanlmbr (                      -- inner taxon panels
    panel_id         INTEGER NOT NULL,
    panel_no         INTEGER NOT NULL,
    type             VARCHAR(32),
    caption          VARCHAR(4000),
    prop             VARCHAR(1000000),
    spec_id          INTEGER,
    grp_id           INTEGER,
    grpset_id        INTEGER,
    cat_mnem         VARCHAR(64),
    isdefault        INTEGER,                  -- 1/0
    foreach          INTEGER,
    highlight_grp_id INTEGER,
    std_id           INTEGER,
    sch_id           INTEGER,
    exclude_grp_id   INTEGER,
    overplot         VARCHAR(8),
    PRIMARY KEY (panel_id, panel_no)
);

CREATE TABLE chtspectype (
    panel_id     INTEGER NOT NULL,
    panel_no     INTEGER NOT NULL,
    spec_type_id INTEGER NOT NULL,
    PRIMARY KEY (panel_id, panel_no, spec_type_id)
);

CREATE TABLE chtanalyst (
    panel_id    INTEGER NOT NULL,
    analyst_id  INTEGER NOT NULL
);

CREATE TABLE chtpanl_blkmbr (
    panel_id    INTEGER NOT NULL,
    block_id    INTEGER NOT NULL
);

CREATE TABLE chtlog (
    panel_id    INTEGER NOT NULL,
    abr         VARCHAR(64) NOT NULL,
    prop        VARCHAR(1000000),
    PRIMARY KEY (panel_id, abr)
);

CREATE TABLE chtpanl_acl (
    panel_id    INTEGER NOT NULL,
    usr_id      INTEGER NOT NULL
);

-- Correlation templates (ixtenix.correlation.CorrelationTemplate) and their lines
CREATE TABLE chartcorr (
    corrsch_id  INTEGER NOT NULL PRIMARY KEY,
    corr_type   VARCHAR(16),
    descr       VARCHAR(255),
    comments    VARCHAR(4000),
    proj_id     INTEGER,
    acm         INTEGER DEFAULT 0,
    created     TIMESTAMP,
    creator     INTEGER,
    modified    TIMESTAMP,
    modifier    INTEGER,
    updated     TIMESTAMP,
    updater     INTEGER
);

CREATE TABLE chartcorr_acl (
    corrsch_id  INTEGER NOT NULL,
    usr_id      INTEGER NOT NULL
);

CREATE TABLE chtln_ev (
    corrsch_id  INTEGER NOT NULL,
    ev_id       INTEGER NOT NULL,
    ev_type     VARCHAR(40) NOT NULL,
    style       VARCHAR(4000),
    PRIMARY KEY (corrsch_id, ev_id, ev_type)
);

CREATE TABLE chtln_surface (
    corrsch_id  INTEGER NOT NULL,
    surface_id  INTEGER NOT NULL,
    style       VARCHAR(4000),
    PRIMARY KEY (corrsch_id, surface_id)
);

CREATE TABLE chtln_unit (
    corrsch_id  INTEGER NOT NULL,
    igd_id      INTEGER NOT NULL,
    bnd_type    VARCHAR(20) NOT NULL,
    style       VARCHAR(4000),
    PRIMARY KEY (corrsch_id, igd_id, bnd_type)
);

CREATE TABLE chtln_unit_lstrat (
    corrsch_id  INTEGER NOT NULL,
    unit_id     INTEGER NOT NULL,
    bnd_type    VARCHAR(20) NOT NULL,
    style       VARCHAR(4000),
    PRIMARY KEY (corrsch_id, unit_id, bnd_type)
);

CREATE TABLE chtcorrocc (                      -- correlation templates used in a chart
    chart_id    INTEGER NOT NULL,
    corrsch_id  INTEGER NOT NULL,
    interp_id   INTEGER,
    prop        VARCHAR(64),
    style       VARCHAR(4000),
    datum       VARCHAR(255)
);

CREATE TABLE chtcorrocc_std (
    chart_id    INTEGER NOT NULL,
    type        VARCHAR(16),
    scope       VARCHAR(16),
    data_types  VARCHAR(1000),
    interp_id   INTEGER,
    prop        VARCHAR(64),
    style       VARCHAR(4000)
);

CREATE TABLE chtcorrocc_std_unit (
    chart_id    INTEGER NOT NULL,
    type        VARCHAR(16),
    scope       VARCHAR(16),
    data_types  VARCHAR(1000),
    interp_id   INTEGER,
    sch_id      INTEGER,
    hier        INTEGER,
    prop        VARCHAR(64),
    style       VARCHAR(4000)
);

-- Shape stores (ixtenix.panel.spatial.ShapeStoreServiceImpl)
CREATE TABLE shapestore (
    id          INTEGER NOT NULL PRIMARY KEY,
    type        VARCHAR(16),
    name        VARCHAR(255),
    url         VARCHAR(4000),
    longfirst   BOOLEAN
);

CREATE TABLE shapestore_data (
    shapestore_id INTEGER NOT NULL,
    filename      VARCHAR(255) NOT NULL,
    shape_data    BLOB
);

-- ==== wells, depths, interpretations, age curves, curves ====
-- Depths and lengths in metres; ages in Ma; two-way times in ms.

CREATE TABLE wells (
    well_id     INTEGER NOT NULL PRIMARY KEY,
    well_name   VARCHAR(255),
    well_code   VARCHAR(64),
    alt_name    VARCHAR(255),
    type        CHAR(1),                       -- W well, O outcrop
    units       CHAR(1),                       -- M/F: the units the well is shown in
    operator    VARCHAR(255),
    client      VARCHAR(255),
    descr       VARCHAR(4000),
    spud_date   DATE,
    comp_date   DATE,
    lat_dec     DOUBLE PRECISION,              -- north positive
    long_dec    DOUBLE PRECISION,              -- east positive
    geo_datum   VARCHAR(64),
    epsg        INTEGER,                       -- CRS of lat/long; NULL = 4326
    grid_x      DOUBLE PRECISION,
    grid_y      DOUBLE PRECISION,
    depth_datum VARCHAR(16),                   -- ROTARY_TABLE, SEA_LEVEL, SEA_BED; NULL = ROTARY_TABLE
    rt_elev     REAL,                          -- rotary table (outcrop: top) above sea level
    water_depth REAL,
    td          DOUBLE PRECISION,              -- total (measured) depth
    colour      INTEGER,                       -- RGB
    tvdss       BOOLEAN DEFAULT FALSE          -- survey TVDs are below sea level
);

CREATE TABLE devsurvey (                       -- deviation survey stations; plan: the planned survey
    well_id     INTEGER NOT NULL,
    plan        BOOLEAN NOT NULL,
    md          DOUBLE PRECISION NOT NULL,
    tvd         DOUBLE PRECISION,
    incl        REAL,
    azimuth     REAL,
    vs          DOUBLE PRECISION,              -- vertical section
    north       DOUBLE PRECISION,
    east        DOUBLE PRECISION
);

CREATE TABLE timedepth (
    well_id     INTEGER NOT NULL,
    md          DOUBLE PRECISION NOT NULL,
    twt         DOUBLE PRECISION
);

CREATE TABLE interp (                          -- interpretation versions
    interp_id   INTEGER NOT NULL PRIMARY KEY,
    descr       VARCHAR(255)
);

CREATE TABLE well_interp (                     -- the versions a well has
    well_id     INTEGER NOT NULL,
    interp_id   INTEGER NOT NULL,
    PRIMARY KEY (well_id, interp_id)
);

CREATE TABLE loc_node (                        -- lines of correlation
    well_id     INTEGER NOT NULL,
    interp_id   INTEGER NOT NULL,
    depth       DOUBLE PRECISION NOT NULL,
    age         DOUBLE PRECISION NOT NULL,
    node_type   INTEGER
);

CREATE TABLE agecurve (
    curve_id    INTEGER NOT NULL PRIMARY KEY,
    title       VARCHAR(255),
    units       VARCHAR(64),
    colour      INTEGER,                       -- RGB
    line_width  REAL
);

CREATE TABLE agecurve_val (
    curve_id    INTEGER NOT NULL,
    age         DOUBLE PRECISION NOT NULL,
    val         DOUBLE PRECISION
);

CREATE TABLE curve (                           -- wireline log curves
    curve_id    INTEGER NOT NULL PRIMARY KEY,
    well_id     INTEGER NOT NULL,
    abr         VARCHAR(64)
);

CREATE TABLE curve_val (
    curve_id    INTEGER NOT NULL,
    depth       DOUBLE PRECISION NOT NULL,
    val         DOUBLE PRECISION
);

-- ==== samples, analyses, taxa, groups, comments ====

CREATE TABLE sample (                          -- depths in metres; top/base only for a sampled interval
    samp_id     INTEGER NOT NULL PRIMARY KEY,
    well_id     INTEGER NOT NULL,
    samp_type   VARCHAR(4) NOT NULL,           -- SampleType name: CO, CU, LOG, OC, SC, SP
    depth       DOUBLE NOT NULL,
    top_depth   DOUBLE,
    base_depth  DOUBLE,
    label       VARCHAR(255)
);

CREATE TABLE smpdtl (                          -- an analysis of a sample; coarse/medium/fine: part of the fraction picked
    samp_id     INTEGER NOT NULL,
    disc        CHAR(1) NOT NULL,              -- Discipline code: M, N, P, A
    analyst_id  INTEGER NOT NULL,
    analy_no    INTEGER NOT NULL,
    analysed    BOOLEAN,
    barren      BOOLEAN,
    coarse      REAL,
    medium      REAL,
    fine        REAL,
    weight      REAL,
    PRIMARY KEY (samp_id, disc, analyst_id, analy_no)
);

CREATE TABLE analysthdr (                      -- an analyst's suite of analyses in a well
    well_id     INTEGER NOT NULL,
    analyst_id  INTEGER NOT NULL,
    disc        CHAR(1) NOT NULL,
    analy_no    INTEGER NOT NULL,
    abnsch_id   INTEGER,
    PRIMARY KEY (well_id, analyst_id, disc, analy_no)
);

CREATE TABLE taxonocc (                        -- a taxon in an analysis: counts or an abundance class abbreviation
    samp_id       INTEGER NOT NULL,
    disc          CHAR(1) NOT NULL,
    analyst_id    INTEGER NOT NULL,
    analy_no      INTEGER NOT NULL,
    spec_id       INTEGER NOT NULL,
    total_count   INTEGER,
    coarse_count  INTEGER,
    medium_count  INTEGER,
    fine_count    INTEGER,
    abund         VARCHAR(8),
    spec_type_id  INTEGER,
    caved         BOOLEAN,
    reworked      BOOLEAN,
    contamination BOOLEAN,
    questionable  BOOLEAN,
    transported   BOOLEAN,
    comments      VARCHAR(4000)
);

CREATE TABLE genus (
    gen_id      INTEGER NOT NULL PRIMARY KEY,
    genus       VARCHAR(255),
    author      VARCHAR(255),
    colour      INTEGER                        -- RGB
);

CREATE TABLE taxon (
    spec_id     INTEGER NOT NULL PRIMARY KEY,
    gen_id      INTEGER,
    species     VARCHAR(255),
    author      VARCHAR(255),
    cat_mnem    VARCHAR(64)
);

CREATE TABLE category (                        -- a longer mnemonic starting with a shorter one is its sub-category
    cat_mnem    VARCHAR(64) NOT NULL PRIMARY KEY,
    disc        CHAR(1),
    name        VARCHAR(255),
    colour      INTEGER
);

CREATE TABLE synonym (                         -- a junior synonym's senior taxon in a synonymy scheme
    syn_sch_id  INTEGER NOT NULL,
    spec_id     INTEGER NOT NULL,
    senior_id   INTEGER NOT NULL,
    PRIMARY KEY (syn_sch_id, spec_id)
);

CREATE TABLE txgroup (
    grp_id      INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255),
    descr       VARCHAR(255),
    colour      INTEGER,
    proj_id     INTEGER                        -- 0: global
);

CREATE TABLE txgroup_mbr (
    grp_id      INTEGER NOT NULL,
    spec_id     INTEGER NOT NULL,
    PRIMARY KEY (grp_id, spec_id)
);

CREATE TABLE groupset (
    grpset_id   INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255),
    proj_id     INTEGER
);

CREATE TABLE groupset_mbr (
    grpset_id   INTEGER NOT NULL,
    grp_id      INTEGER NOT NULL,
    PRIMARY KEY (grpset_id, grp_id)
);

CREATE TABLE spectype (
    spec_type_id INTEGER NOT NULL PRIMARY KEY,
    descr       VARCHAR(255)
);

CREATE TABLE abnscheme (
    abnsch_id   INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255)
);

CREATE TABLE abnscheme_entry (                 -- output_val: the lowest count of the class
    abnsch_id   INTEGER NOT NULL,
    abr         VARCHAR(8) NOT NULL,
    entry_name  VARCHAR(255),
    output_val  INTEGER
);

CREATE TABLE biocom (
    interp_id   INTEGER NOT NULL,
    well_id     INTEGER NOT NULL,
    samp_id     INTEGER NOT NULL,
    base_samp_id INTEGER,
    disc        CHAR(1) NOT NULL,
    analyst_id  INTEGER NOT NULL,
    text        VARCHAR(4000)
);

CREATE TABLE intcom (                          -- igd_type 0: general comment, else the scheme type of its zones
    interp_id   INTEGER NOT NULL,
    well_id     INTEGER NOT NULL,
    igd_type    INTEGER NOT NULL,
    top_depth   DOUBLE NOT NULL,
    base_depth  DOUBLE NOT NULL,
    comments    VARCHAR(4000)
);

CREATE TABLE typeimage (                       -- the image set showing a taxon's type specimen
    spec_id     INTEGER NOT NULL PRIMARY KEY,
    imageset_id INTEGER NOT NULL
);

-- ==== schemes, units, zones, composite standards, events, surfaces ====
CREATE TABLE igd_scheme (
    sch_id      INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255),
    igd_type    INTEGER,                -- 2 litho, 3 chrono, 4 biozone, 10 sequence, 26 magneto
    disc        VARCHAR(1),             -- discipline of a biozone scheme
    sq_type     VARCHAR(16)             -- IGDScheme.SequenceType of a sequence scheme
);
CREATE TABLE igd_dict (
    igd_id      INTEGER NOT NULL PRIMARY KEY,
    sch_id      INTEGER,
    name        VARCHAR(255),
    abr         VARCHAR(64),
    hier        INTEGER,
    uage        DOUBLE,
    lage        DOUBLE,
    colour      INTEGER,                -- RGB
    comments    VARCHAR(4000),
    u_conf      INTEGER DEFAULT 0,      -- Confidence.getDBint() of the upper boundary age
    l_conf      INTEGER DEFAULT 0,
    u_pct       INTEGER,                -- percentage through another unit when the age is derived
    l_pct       INTEGER
);
CREATE TABLE igd_dict_lstrat (
    unit_id     INTEGER NOT NULL PRIMARY KEY,
    sch_id      INTEGER,
    name        VARCHAR(255),
    abr         VARCHAR(64),
    hier        INTEGER,
    colour      INTEGER,
    lith_id     INTEGER,
    age_uw      DOUBLE, age_ue DOUBLE, age_le DOUBLE, age_lw DOUBLE,
    x_uw        REAL, x_ue REAL, x_le REAL, x_lw REAL,
    ubnd        INTEGER DEFAULT 3,      -- Boundary.getBndInt()
    lbnd        INTEGER DEFAULT 3,
    ebnd        VARCHAR(16),            -- UnitEWBoundary name
    wbnd        VARCHAR(16)
);
CREATE TABLE surface (
    surface_id  INTEGER NOT NULL PRIMARY KEY,
    sch_id      INTEGER,
    name        VARCHAR(255),
    age         DOUBLE,
    type        VARCHAR(8),             -- Surface.SurfaceType name
    magnitude   INTEGER
);
CREATE TABLE igd_interval (
    zone_id     INTEGER NOT NULL PRIMARY KEY,
    interp_id   INTEGER,
    well_id     INTEGER,
    sch_id      INTEGER,
    top_samp    INTEGER,
    base_samp   INTEGER,
    top_bnd     INTEGER,
    base_bnd    INTEGER,
    upp_zone    INTEGER,                -- igd_dict.igd_id (igd_dict_lstrat.unit_id for litho)
    low_zone    INTEGER
);
CREATE TABLE envscheme (
    envsch_id   INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255)
);
CREATE TABLE envclass (
    envsch_id   INTEGER NOT NULL,
    class_no    INTEGER NOT NULL,
    term        VARCHAR(255),
    colour      INTEGER,
    PRIMARY KEY (envsch_id, class_no)
);
CREATE TABLE igd_env (
    interp_id   INTEGER,
    well_id     INTEGER,
    envsch_id   INTEGER,
    top_samp    INTEGER,
    base_samp   INTEGER,
    up          INTEGER,
    ud          INTEGER
);
CREATE TABLE sbevent (
    ev_id       INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255),
    abr         VARCHAR(64),
    top_prefix  VARCHAR(16),
    base_prefix VARCHAR(16),
    spec_id     INTEGER,
    cat_mnem    VARCHAR(16),
    disc        VARCHAR(1)
);
CREATE TABLE cmpstd (
    std_id      INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255)
);
CREATE TABLE cmpstd_event (
    std_id      INTEGER NOT NULL,
    ev_id       INTEGER NOT NULL,
    ev_type     VARCHAR(8) NOT NULL,    -- EventType name
    csu         DOUBLE,
    conf        INTEGER DEFAULT 0,
    disc        VARCHAR(1)
);
CREATE TABLE cmpstd_age (
    std_id      INTEGER NOT NULL,
    csu         DOUBLE NOT NULL,
    age         DOUBLE
);
CREATE TABLE wellevent (
    interp_id   INTEGER,
    well_id     INTEGER,
    samp_id     INTEGER,
    ev_id       INTEGER,
    ev_type     VARCHAR(8),
    conf        INTEGER DEFAULT 0,
    disc        VARCHAR(1)
);
CREATE TABLE sqpick (
    interp_id   INTEGER,
    well_id     INTEGER,
    samp_id     INTEGER,
    surface_id  INTEGER,
    bnd         INTEGER DEFAULT 3,
    observed    BOOLEAN DEFAULT TRUE,
    questionable BOOLEAN DEFAULT FALSE,
    inf_name    VARCHAR(255)
);
CREATE TABLE fault (
    fault_id    INTEGER NOT NULL PRIMARY KEY,
    interp_id   INTEGER,
    well_id     INTEGER,
    samp_id     INTEGER,
    bnd         INTEGER DEFAULT 6,
    throw_m     DOUBLE,
    label       VARCHAR(255)
);
CREATE TABLE marker (
    well_id     INTEGER,
    depth       REAL,
    name        VARCHAR(255),
    colour      INTEGER
);
CREATE TABLE systract (                 -- systems-tract colours: tract HST, TST or LST
    tract       VARCHAR(3) NOT NULL PRIMARY KEY,
    colour      INTEGER
);

-- ==== lithology, grain size, cores, casing, images ====

CREATE TABLE lithdesc (                        -- lithology dictionary (model3.Lithology); colours as RGB integers
    lith_id     INTEGER PRIMARY KEY,
    abr         VARCHAR(20),
    descr       VARCHAR(100),
    cmp         CHAR(1),                       -- L lithology, Q qualifier, A/Y accessory, S stringer
    back_colour INTEGER,
    width       REAL,
    height      REAL,
    style       INTEGER
);

CREATE TABLE lithpat (                         -- pattern drawing steps of a lithology
    lith_id     INTEGER,
    line_no     INTEGER,
    otype       VARCHAR(2),
    x1          REAL,
    y1          REAL,
    x2          REAL,
    y2          REAL,
    colour      INTEGER,
    line_width  REAL
);

CREATE TABLE lithint (                         -- interpreted lithology; no base_depth: a qualifier
    lithint_id  INTEGER PRIMARY KEY,
    well_id     INTEGER,
    top_depth   DOUBLE PRECISION,
    base_depth  DOUBLE PRECISION,
    lith_id     INTEGER,
    xpos        REAL,
    alignment   CHAR(1)
);

CREATE TABLE sample_lith (
    sample_id   INTEGER,
    lith_id     INTEGER,
    percent     REAL
);

CREATE TABLE grain_size (
    well_id     INTEGER,
    depth       DOUBLE PRECISION,
    grain_size  DOUBLE PRECISION
);

CREATE TABLE cores (
    well_id     INTEGER,
    corenum     VARCHAR(20),
    top_depth   DOUBLE PRECISION,
    base_depth  DOUBLE PRECISION,
    recovered   CHAR(1),
    created     TIMESTAMP,
    creator     INTEGER,
    modified    TIMESTAMP,
    modifier    INTEGER,
    updated     TIMESTAMP,
    updater     INTEGER
);

CREATE TABLE core_shift (
    well_id     INTEGER,
    depth       DOUBLE PRECISION,
    shift       REAL
);

CREATE TABLE core_image (
    well_id     INTEGER,
    image_id    INTEGER,
    top_depth   DOUBLE PRECISION,
    base_depth  DOUBLE PRECISION
);

CREATE TABLE casing (
    well_id     INTEGER,
    depth       DOUBLE PRECISION,
    diameter    VARCHAR(20)
);

CREATE TABLE image_record (
    image_id    INTEGER PRIMARY KEY,
    imgset_id   INTEGER,
    pic_path    VARCHAR(255),
    image_data  BLOB
);

-- ==== legacy charts ====
-- read-only (ixtenix.legacy); attributes are '|'-separated lists starting with the panel type

CREATE TABLE sbcharts (
    chart_id    INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255),
    well_id     INTEGER                        -- 0/NULL = multi-well
);

CREATE TABLE sbchpanl (
    chart_id    INTEGER NOT NULL,
    panel_no    INTEGER NOT NULL,
    attributes  VARCHAR(1000000),
    PRIMARY KEY (chart_id, panel_no)
);

CREATE TABLE sbtemplt (
    temp_id     INTEGER NOT NULL PRIMARY KEY,
    name        VARCHAR(255)
);

CREATE TABLE sbpanels (
    temp_id     INTEGER NOT NULL,
    panel_no    INTEGER NOT NULL,
    attributes  VARCHAR(1000000),
    PRIMARY KEY (temp_id, panel_no)
);

CREATE TABLE sblogtrc (                        -- trace settings of legacy log panels, several rows a panel
    chart_id    INTEGER NOT NULL,
    panel_no    INTEGER NOT NULL,
    attributes  VARCHAR(1000000)
);
