-- Shared chart test data (H2; run by ixtenix.TestData.open). Depths in metres, ages in Ma, colours RGB.
-- Three wells of project 1 (well list 1): Alpha 1 (id 1), Beta 2 (id 2), Gamma 3 (id 3), TD 2050 m.
-- Beta is Alpha 100 m deeper, Gamma 200 m deeper: rows generated from Alpha's depths join W(id, dz, ns)
-- (dz: depth shift, ns: shift in sample numbers). Gamma has a hiatus at 1600 m (Priabonian missing).
-- Samples: id = well*100 + n for cuttings ('CU') at 1000 + 50n m (n = 0..20, over depth-10..depth);
--   well*100+50/51: core samples, well*100+60/61: sidewall cores. Analyst: user 9 'BIO'.
-- Interpretation 1 'Final' holds every zone, event, pick, environment and comment; LOC per well.
-- Schemes: 1 chronostrat (3), 2 micro biozones (4), 3 lithostrat (2), 4 sequences (10); environment scheme 1;
--   composite standard 1 (csu = 10 * age); group set 1 (groups 1, 2); abundance scheme 1; age curve 1.

INSERT INTO userdef VALUES (9, 'BIO', 32768);
INSERT INTO project (proj_id, name, acm) VALUES (1, 'North Sea Paleogene', 0);
INSERT INTO wellist VALUES (1, 'North Sea Paleogene', 1);
INSERT INTO wellist_mbr VALUES (1, 1), (1, 2), (1, 3);

INSERT INTO wells (well_id, well_name, well_code, type, units, operator, client, spud_date, comp_date, lat_dec, long_dec,
    geo_datum, epsg, depth_datum, rt_elev, water_depth, td, colour) VALUES
    (1, 'Alpha 1', 'A1', 'W', 'M', 'North Oil', 'Stratadata', DATE '2001-02-03', DATE '2001-03-20', 57.50, 1.50, 'WGS84', 4326, 'ROTARY_TABLE', 25, 95, 2050, 16711680),
    (2, 'Beta 2', 'B2', 'W', 'M', 'Northern Energy', 'Stratadata', DATE '2003-06-10', DATE '2003-07-28', 57.70, 1.85, 'WGS84', 4326, 'ROTARY_TABLE', 30, 110, 2050, 255),
    (3, 'Gamma 3', 'G3', 'W', 'M', 'North Oil', 'Stratadata', DATE '2005-09-01', DATE '2005-10-15', 57.35, 2.10, 'WGS84', 4326, 'ROTARY_TABLE', 28, 120, 2050, 32768);
INSERT INTO devsurvey (well_id, plan, md, tvd, incl, azimuth, vs, north, east) VALUES
    (1, FALSE, 0, 0, 0, 0, 0, 0, 0), (1, FALSE, 2050, 2050, 0, 0, 0, 0, 0),
    (2, FALSE, 0, 0, 0, 0, 0, 0, 0), (2, FALSE, 1000, 1000, 0, 45, 0, 0, 0), (2, FALSE, 1500, 1490, 12, 45, 100, 70, 70),
    (2, FALSE, 2050, 2010, 25, 45, 330, 233, 233),
    (3, FALSE, 0, 0, 0, 0, 0, 0, 0), (3, FALSE, 2050, 2050, 0, 0, 0, 0, 0);
INSERT INTO timedepth VALUES (1, 0, 0), (1, 1000, 1080), (1, 1500, 1420), (1, 2050, 1760),
    (2, 0, 0), (2, 1000, 1110), (2, 1500, 1460), (2, 2050, 1790), (3, 0, 0), (3, 1000, 1140), (3, 1500, 1500), (3, 2050, 1830);

INSERT INTO interp VALUES (1, 'Final');
INSERT INTO well_interp VALUES (1, 1), (2, 1), (3, 1);
-- node_type 1; Gamma's two nodes at 1600 m make the hiatus (33.9 above, 38.0 below)
INSERT INTO loc_node VALUES (1, 1, 1000, 20, 1), (1, 1, 1100, 23.03, 1), (1, 1, 1400, 33.9, 1), (1, 1, 1650, 47.8, 1),
    (1, 1, 1800, 56, 1), (1, 1, 2050, 63, 1),
    (2, 1, 1000, 17, 1), (2, 1, 1200, 23.03, 1), (2, 1, 1500, 33.9, 1), (2, 1, 1750, 47.8, 1), (2, 1, 1900, 56, 1), (2, 1, 2050, 60, 1),
    (3, 1, 1000, 14, 1), (3, 1, 1300, 23.03, 1), (3, 1, 1600, 33.9, 1), (3, 1, 1600, 38.0, 1), (3, 1, 1850, 47.8, 1), (3, 1, 2050, 57, 1);

INSERT INTO agecurve VALUES (1, 'Eustatic sea level', 'm', 255, 1.0);
INSERT INTO agecurve_val SELECT 1, 15 + 5 * x, ROUND(40 + 60 * SIN(x * 0.9), 1) FROM SYSTEM_RANGE(0, 10);

-- ---- samples and analyses ----
INSERT INTO sample SELECT w.id * 100 + x, w.id, 'CU', 1000 + 50 * x, 990 + 50 * x, 1000 + 50 * x, NULL
    FROM (VALUES 1, 2, 3) AS w(id), SYSTEM_RANGE(0, 20);
INSERT INTO sample SELECT w.id * 100 + s.k, w.id, s.t, s.d + w.dz, NULL, NULL, s.lbl
    FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz),
         (VALUES (50, 'CO', 1505.0, 'C1'), (51, 'CO', 1709.0, 'C2'), (60, 'SC', 1225.0, 'SWC 1'), (61, 'SC', 1625.0, 'SWC 2')) AS s(k, t, d, lbl);

INSERT INTO abnscheme VALUES (1, 'Standard');
INSERT INTO abnscheme_entry VALUES (1, 'R', 'Rare', 1), (1, 'F', 'Frequent', 3), (1, 'C', 'Common', 6), (1, 'A', 'Abundant', 11);
INSERT INTO analysthdr SELECT w.id, 9, d.disc, 1, 1 FROM (VALUES 1, 2, 3) AS w(id), (VALUES 'M', 'P') AS d(disc);
-- micro: every sample; paly: every 100 m and the cores; the paly analysis at 1000 m is barren in each well
INSERT INTO smpdtl SELECT samp_id, 'M', 9, 1, TRUE, FALSE, 1, 1, 0.5, 25 FROM sample;
INSERT INTO smpdtl SELECT samp_id, 'P', 9, 1, TRUE, MOD(samp_id, 100) = 0, 0, 0, 0, 10 FROM sample
    WHERE samp_type = 'CO' OR (samp_type = 'CU' AND MOD(samp_id, 2) = 0);

INSERT INTO category VALUES ('PF', 'M', 'Planktonic foraminifera', 16744448), ('BF', 'M', 'Benthonic foraminifera', 8421376),
    ('DC', 'P', 'Dinoflagellate cysts', 32896);
INSERT INTO genus VALUES (1, 'Globigerina', 'd''Orbigny 1826', NULL), (2, 'Globigerinatheka', 'Bronnimann 1952', NULL),
    (3, 'Subbotina', 'Brotzen & Pozaryska 1961', NULL), (4, 'Morozovella', 'McGowran 1968', NULL),
    (5, 'Spiroplectammina', 'Cushman 1927', NULL), (6, 'Cyclammina', 'Brady 1879', NULL),
    (7, 'Areosphaeridium', 'Eaton 1971', NULL), (8, 'Apectodinium', 'Lentin & Williams 1977', NULL);
INSERT INTO taxon VALUES (101, 1, 'ciperoensis', 'Bolli 1954', 'PF'), (102, 2, 'index', '(Finlay 1939)', 'PF'),
    (103, 3, 'patagonica', '(Todd & Kniker 1952)', 'PF'), (104, 4, 'subbotinae', '(Morozova 1939)', 'PF'),
    (105, 5, 'spectabilis', '(Grzybowski 1898)', 'BF'), (106, 6, 'placenta', '(Reuss 1866)', 'BF'),
    (201, 7, 'diktyoplokum', '(Klumpp 1953)', 'DC'), (202, 8, 'augustum', '(Harland 1979)', 'DC');
INSERT INTO txgroup VALUES (1, 'Planktonics', 'Planktonic foraminifera', 16744448, 0), (2, 'Benthonics', 'Benthonic foraminifera', 8421376, 0);
INSERT INTO txgroup_mbr VALUES (1, 101), (1, 102), (1, 103), (1, 104), (2, 105), (2, 106);
INSERT INTO groupset VALUES (1, 'Foraminifera', 0);
INSERT INTO groupset_mbr VALUES (1, 1), (1, 2);

-- taxon ranges in Alpha (top, base), shifted down in Beta and Gamma; counts 2..16
INSERT INTO taxonocc (samp_id, disc, analyst_id, analy_no, spec_id, total_count, caved, reworked, contamination, questionable, transported)
    SELECT d.samp_id, d.disc, 9, 1, r.spec, 2 + MOD(s.samp_id * 7 + r.spec, 15), FALSE, FALSE, FALSE, FALSE, FALSE
    FROM smpdtl d JOIN sample s ON s.samp_id = d.samp_id JOIN (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz) ON w.id = s.well_id
    JOIN (VALUES (101, 'M', 1100, 1350), (102, 'M', 1400, 1650), (103, 'M', 1500, 1800), (104, 'M', 1650, 1800), (105, 'M', 1600, 2050),
          (106, 'M', 1100, 1600), (201, 'P', 1400, 1600), (202, 'P', 1800, 1850)) AS r(spec, disc, top, base)
        ON r.disc = d.disc AND s.depth BETWEEN r.top + w.dz AND r.base + w.dz
    WHERE NOT d.barren;
-- C. placenta counted as a class at its top; a reworked M. subbotinae in the Oligocene (1300 m in Alpha)
UPDATE taxonocc SET total_count = NULL, abund = 'C' WHERE spec_id = 106 AND samp_id IN (102, 204, 306) AND disc = 'M';
INSERT INTO taxonocc (samp_id, disc, analyst_id, analy_no, spec_id, total_count, caved, reworked, contamination, questionable, transported)
    VALUES (106, 'M', 9, 1, 104, 1, FALSE, TRUE, FALSE, FALSE, FALSE), (208, 'M', 9, 1, 104, 1, FALSE, TRUE, FALSE, FALSE, FALSE),
    (310, 'M', 9, 1, 104, 1, FALSE, TRUE, FALSE, FALSE, FALSE);

INSERT INTO biocom SELECT 1, w.id, w.id * 100 + 2 + w.ns, NULL, 'M', 9, 'Influx of Globigerina ciperoensis: Oligocene, NSR7'
    FROM (VALUES (1, 0), (2, 2), (3, 4)) AS w(id, ns);
INSERT INTO biocom SELECT 1, w.id, w.id * 100 + 8 + w.ns, w.id * 100 + 10 + w.ns, 'P', 9, 'Areosphaeridium diktyoplokum common: Late Eocene'
    FROM (VALUES (1, 0), (2, 2), (3, 4)) AS w(id, ns);
INSERT INTO intcom SELECT 1, w.id, c.t, c.top + w.dz, c.base + w.dz, c.txt FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz),
    (VALUES (0, 1000, 1100, 'Nordland claystones, outer shelf'), (3, 1400, 1650, 'Eocene mudstones with the Horda sand')) AS c(t, top, base, txt);

-- ---- schemes ----
INSERT INTO igd_scheme VALUES (1, 'ICS Cenozoic', 3, NULL, NULL), (2, 'North Sea foraminifera (NSR)', 4, 'M', NULL),
    (3, 'North Sea lithostratigraphy', 2, NULL, NULL), (4, 'North Sea sequences', 10, NULL, 'DEPOSITIONAL');
INSERT INTO igd_dict (igd_id, sch_id, name, abr, hier, uage, lage, colour) VALUES
    (10, 1, 'Neogene', 'Ng', 2, 2.58, 23.03, 16770585), (11, 1, 'Miocene', 'Mio', 3, 5.33, 23.03, 16776960),
    (20, 1, 'Paleogene', 'Pg', 2, 23.03, 66.0, 16620114), (21, 1, 'Oligocene', 'Oli', 3, 23.03, 33.9, 16695418),
    (22, 1, 'Eocene', 'Eoc', 3, 33.9, 56.0, 16626796), (23, 1, 'Priabonian', 'Pri', 4, 33.9, 37.71, 16633249),
    (24, 1, 'Bartonian', 'Bar', 4, 37.71, 41.2, 16629905), (25, 1, 'Lutetian', 'Lut', 4, 41.2, 47.8, 16561282),
    (26, 1, 'Ypresian', 'Ypr', 4, 47.8, 56.0, 16557939), (27, 1, 'Paleocene', 'Pal', 3, 56.0, 66.0, 16623455),
    (41, 2, 'Globigerina ciperoensis Zone', 'NSR7', 2, 23.03, 33.9, 16764108), (42, 2, 'Globigerinatheka index Zone', 'NSR5', 2, 33.9, 45.0, 13434828),
    (43, 2, 'Subbotina patagonica Zone', 'NSR4', 2, 45.0, 47.8, 13421823), (44, 2, 'Morozovella subbotinae Zone', 'NSR3', 2, 47.8, 56.0, 16764159),
    (45, 2, 'Spiroplectammina spectabilis Zone', 'NSR2', 2, 56.0, 63.0, 16777164);
INSERT INTO igd_dict_lstrat (unit_id, sch_id, name, abr, hier, colour, lith_id, age_uw, age_ue, age_le, age_lw, x_uw, x_ue, x_le, x_lw, ebnd, wbnd) VALUES
    (60, 3, 'Nordland Group', 'NORD', 2, 16777088, 4, 0, 0, 23.03, 23.03, 0, 1, 1, 0, 'NORMAL', 'NORMAL'),
    (61, 3, 'Hordaland Group', 'HORD', 2, 12632256, 2, 23.03, 23.03, 47.8, 47.8, 0, 1, 1, 0, 'NORMAL', 'NORMAL'),
    (62, 3, 'Rogaland Group', 'ROG', 2, 16761024, 2, 47.8, 47.8, 63, 63, 0, 1, 1, 0, 'NORMAL', 'NORMAL'),
    (63, 3, 'Lark Formation', 'LARK', 4, 14737632, 2, 23.03, 23.03, 33.9, 33.9, 0, 1, 1, 0, 'NORMAL', 'NORMAL'),
    (64, 3, 'Horda Formation', 'HORDA', 4, 13684944, 2, 33.9, 33.9, 47.8, 47.8, 0, 1, 1, 0, 'NORMAL', 'INTERFINGER'),
    (65, 3, 'Balder Formation', 'BALD', 4, 16752800, 5, 47.8, 47.8, 50, 50, 0, 1, 1, 0, 'NORMAL', 'NORMAL'),
    (66, 3, 'Sele Formation', 'SELE', 4, 10526880, 2, 50, 50, 56, 56, 0, 1, 1, 0, 'NORMAL', 'NORMAL'),
    (67, 3, 'Lista Formation', 'LIST', 4, 11579568, 4, 56, 56, 63, 63, 0, 1, 1, 0, 'WEDGE', 'NORMAL');
INSERT INTO surface VALUES (1, 4, 'SB 23', 23.03, 'SB', 1), (2, 4, 'MFS 28', 28.0, 'MFS', 2), (3, 4, 'SB 34', 33.9, 'SB', 1),
    (4, 4, 'MFS 50', 50.0, 'MFS', 2), (5, 4, 'SB 56', 56.0, 'SB', 1);
INSERT INTO systract VALUES ('HST', 16744576), ('TST', 8454016), ('LST', 16777088);
INSERT INTO envscheme VALUES (1, 'Marine bathymetry');
INSERT INTO envclass VALUES (1, 1, 'Non-marine', 16763904), (1, 2, 'Inner shelf', 16777088), (1, 3, 'Outer shelf', 8454143),
    (1, 4, 'Upper slope', 4227327), (1, 5, 'Bathyal', 255);

-- zones in Alpha's sample numbers (n), shifted by ns in Beta and Gamma (tops at n = 0 kept), cut at the last sample;
-- zone_id = well*100 + k; boundaries 3 = confident
INSERT INTO igd_interval SELECT w.id * 100 + z.k, 1, w.id, z.sch, w.id * 100 + CASE z.t WHEN 0 THEN 0 ELSE z.t + w.ns END, w.id * 100 + LEAST(z.b + w.ns, 20), 3, 3, z.u, z.u
    FROM (VALUES (1, 0), (2, 2), (3, 4)) AS w(id, ns),
         (VALUES (1, 1, 0, 1, 10), (2, 1, 0, 1, 11), (3, 1, 2, 20, 20), (4, 1, 2, 7, 21), (5, 1, 8, 15, 22), (6, 1, 8, 9, 23),
                 (7, 1, 13, 15, 26), (8, 1, 16, 20, 27),
                 (11, 2, 2, 7, 41), (12, 2, 8, 11, 42), (13, 2, 12, 12, 43), (14, 2, 13, 15, 44), (15, 2, 16, 20, 45),
                 (21, 3, 0, 1, 60), (22, 3, 2, 12, 61), (23, 3, 2, 7, 63), (24, 3, 8, 12, 64), (25, 3, 13, 20, 62),
                 (26, 3, 13, 13, 65), (27, 3, 14, 15, 66), (28, 3, 16, 20, 67)) AS z(k, sch, t, b, u)
    WHERE z.t + w.ns <= 20;
-- Gamma's hiatus: no Priabonian, unconformable Oligocene base and Eocene top
DELETE FROM igd_interval WHERE zone_id = 306;
UPDATE igd_interval SET base_bnd = 4 WHERE zone_id = 304;
UPDATE igd_interval SET top_bnd = 4 WHERE zone_id IN (305, 312);

INSERT INTO igd_env SELECT 1, w.id, 1, w.id * 100 + CASE e.t WHEN 0 THEN 0 ELSE e.t + w.ns END, w.id * 100 + LEAST(e.b + w.ns, 20), e.up, e.ud
    FROM (VALUES (1, 0), (2, 2), (3, 4)) AS w(id, ns), (VALUES (0, 1, 2, 2), (2, 7, 3, 3), (8, 15, 3, 4), (16, 20, 4, 5)) AS e(t, b, up, ud)
    WHERE e.t + w.ns <= 20;
INSERT INTO sqpick SELECT 1, w.id, w.id * 100 + p.n + w.ns, p.surf, 3, TRUE, FALSE, NULL
    FROM (VALUES (1, 0), (2, 2), (3, 4)) AS w(id, ns), (VALUES (2, 1), (5, 2), (8, 3), (14, 4), (16, 5)) AS p(n, surf)
    WHERE p.n + w.ns <= 20;
UPDATE sqpick SET bnd = 4 WHERE well_id = 3 AND surface_id = 3;

-- ---- events: tops and bases picked from the occurrences (bases only above the last sample) ----
INSERT INTO sbevent VALUES (1, 'Globigerina ciperoensis', 'G. ciperoensis', 'LO', 'FO', 101, 'PF', 'M'),
    (2, 'Globigerinatheka index', 'Gt. index', 'LO', 'FO', 102, 'PF', 'M'), (3, 'Subbotina patagonica', 'S. patagonica', 'LO', 'FO', 103, 'PF', 'M'),
    (4, 'Morozovella subbotinae', 'M. subbotinae', 'LO', 'FO', 104, 'PF', 'M'), (5, 'Spiroplectammina spectabilis', 'S. spectabilis', 'LO', 'FO', 105, 'BF', 'M'),
    (6, 'Areosphaeridium diktyoplokum', 'A. diktyoplokum', 'LO', 'FO', 201, 'DC', 'P'), (7, 'Apectodinium augustum', 'A. augustum', 'LO', 'FO', 202, 'DC', 'P');
INSERT INTO cmpstd VALUES (1, 'North Sea Paleogene');
INSERT INTO cmpstd_event VALUES (1, 1, 'TOP', 230, 0, 'M'), (1, 1, 'BASE', 321, 0, 'M'), (1, 2, 'TOP', 339, 0, 'M'), (1, 2, 'BASE', 478, 50, 'M'),
    (1, 3, 'TOP', 395, 0, 'M'), (1, 3, 'BASE', 560, 0, 'M'), (1, 4, 'TOP', 478, 0, 'M'), (1, 4, 'BASE', 560, 0, 'M'),
    (1, 5, 'TOP', 450, 50, 'M'), (1, 5, 'BASE', 630, 0, 'M'), (1, 6, 'TOP', 339, 0, 'P'), (1, 6, 'BASE', 450, 0, 'P'),
    (1, 7, 'TOP', 560, 0, 'P'), (1, 7, 'BASE', 575, 0, 'P');
INSERT INTO cmpstd_age VALUES (1, 0, 0), (1, 1000, 100);
INSERT INTO wellevent SELECT 1, s.well_id, s.samp_id, e.ev_id, 'TOP', 0, e.disc FROM sbevent e, sample s
    WHERE s.samp_type = 'CU' AND s.depth = (SELECT MIN(s2.depth) FROM taxonocc o JOIN sample s2 ON s2.samp_id = o.samp_id
        WHERE o.spec_id = e.spec_id AND s2.well_id = s.well_id AND s2.samp_type = 'CU' AND NOT o.reworked);
INSERT INTO wellevent SELECT 1, s.well_id, s.samp_id, e.ev_id, 'BASE', 0, e.disc FROM sbevent e, sample s
    WHERE s.samp_type = 'CU' AND s.depth < 2000 AND s.depth = (SELECT MAX(s2.depth) FROM taxonocc o JOIN sample s2 ON s2.samp_id = o.samp_id
        WHERE o.spec_id = e.spec_id AND s2.well_id = s.well_id AND s2.samp_type = 'CU' AND NOT o.reworked);
UPDATE wellevent SET conf = 50 WHERE well_id = 3 AND ev_id = 6;

-- ---- lithology ----
INSERT INTO lithdesc VALUES (1, 'SST', 'Sandstone', 'L', 16776960, 4, 4, 0), (2, 'SH', 'Shale', 'L', 12632256, 4, 2, 0),
    (3, 'LS', 'Limestone', 'L', 8454143, 4, 2, 0), (4, 'CLST', 'Claystone', 'L', 10526848, 4, 2, 0), (5, 'TUFF', 'Tuff', 'L', 16752800, 4, 3, 0),
    (10, 'GLAUC', 'Glauconitic', 'Q', 32768, 3, 3, 0), (11, 'PY', 'Pyrite', 'A', NULL, 3, 3, 0);
INSERT INTO lithpat VALUES (1, 0, 'CP', 0, 0, 0, 0, 0, 0.1), (1, 1, 'C', 1, 1, 0.3, 0, NULL, 0.1), (1, 2, 'C', 3, 3, 0.3, 0, NULL, 0.1),
    (2, 0, 'CP', 0, 0, 0, 0, 0, 0.1), (2, 1, 'L', 0, 1, 2.5, 1, NULL, 0.1),
    (3, 0, 'CP', 0, 0, 0, 0, 0, 0.2), (3, 1, 'L', 0, 0, 4, 0, NULL, 0.2), (3, 2, 'L', 0, 0, 0, 2, NULL, 0.2),
    (4, 0, 'CP', 0, 0, 0, 0, 0, 0.1), (4, 1, 'L', 0, 1, 4, 1, NULL, 0.1),
    (5, 0, 'CP', 0, 0, 0, 0, 8388608, 0.1), (5, 1, 'L', 0, 0, 2, 3, NULL, 0.1), (5, 2, 'L', 2, 3, 4, 0, NULL, 0.1),
    (10, 0, 'CP', 0, 0, 0, 0, 32768, 0.2), (10, 1, 'C', 1.5, 1.5, 0.5, 0, NULL, 0.2), (11, 0, 'CP', 0, 0, 0, 0, 0, 0.2), (11, 1, 'B', 1, 1, 2, 2, NULL, 0.2);
-- intervals (Alpha depths, shifted by dz, cut at TD); qualifiers have no base
INSERT INTO lithint SELECT w.id * 100 + l.k, w.id, l.top + w.dz, LEAST(l.base + w.dz, 2050), l.lith, NULL, NULL
    FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz),
         (VALUES (1, 500, 1100, 4), (2, 1100, 1400, 2), (3, 1400, 1500, 2), (4, 1500, 1550, 1), (5, 1550, 1650, 2), (6, 1650, 1700, 5),
                 (7, 1700, 1800, 2), (8, 1800, 1850, 1), (9, 1850, 2050, 4)) AS l(k, top, base, lith)
    WHERE l.top + w.dz < 2050;
INSERT INTO lithint SELECT w.id * 100 + q.k, w.id, q.d + w.dz, NULL, q.lith, q.x, q.al
    FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz), (VALUES (20, 1720, 10, 50, 'C'), (21, 1430, 11, 20, 'L')) AS q(k, d, lith, x, al);
-- cuttings: 80% of the lithology 5 m above the sample depth, 20% shale (claystone in shale)
INSERT INTO sample_lith SELECT s.samp_id, l.lith_id, 80 FROM sample s JOIN lithint l ON l.well_id = s.well_id AND l.base_depth IS NOT NULL
    AND s.depth - 5 BETWEEN l.top_depth AND l.base_depth WHERE s.samp_type = 'CU';
INSERT INTO sample_lith SELECT sample_id, CASE lith_id WHEN 2 THEN 4 ELSE 2 END, 20 FROM sample_lith;
INSERT INTO grain_size SELECT s.well_id, s.depth - 5, CASE l.lith_id WHEN 1 THEN 0.2 + MOD(s.samp_id, 3) * 0.05 WHEN 5 THEN 0.06
    WHEN 2 THEN 0.004 ELSE 0.002 END FROM sample s JOIN lithint l ON l.well_id = s.well_id AND l.base_depth IS NOT NULL
    AND s.depth - 5 BETWEEN l.top_depth AND l.base_depth WHERE s.samp_type = 'CU';

-- ---- cores, casing, markers, image, log ----
INSERT INTO cores (well_id, corenum, top_depth, base_depth, recovered) SELECT w.id, c.n, c.top + w.dz, c.base + w.dz, 'Y'
    FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz), (VALUES ('1', 1500, 1518), ('2', 1700, 1718)) AS c(n, top, base);
INSERT INTO core_shift SELECT w.id, s.d + w.dz, s.sh FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz),
    (VALUES (1500, 1.5), (1718, 2.0)) AS s(d, sh);
INSERT INTO casing SELECT w.id, c.d + (CASE WHEN c.d > 500 THEN w.dz ELSE 0 END), c.dia FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz),
    (VALUES (500, '20'), (1050, '13 3/8'), (1650, '9 5/8')) AS c(d, dia);
INSERT INTO marker SELECT w.id, m.d + w.dz, m.name, m.col FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz),
    (VALUES (1100, 'Top Hordaland', 16711680), (1400, 'Top Eocene', 255), (1650, 'Top Balder', 32768)) AS m(d, name, col);
-- a 4 x 8 pixel PNG photograph of the first 9 m of core 1 in each well (image id = well id, image set 1)
INSERT INTO image_record SELECT id, 1, 'cores/well' || id || '-core1.png',
    X'89504e470d0a1a0a0000000d49484452000000040000000808020000005151c952000000344944415478da639896e706470c7d196e70c4d096e406470c75316e70c45016e606470c79016e70c490e6e506470c712e6e700400a1412321a012ab490000000049454e44ae426082'
    FROM (VALUES 1, 2, 3) AS w(id);
INSERT INTO core_image SELECT w.id, w.id, 1500 + w.dz, 1509 + w.dz FROM (VALUES (1, 0), (2, 100), (3, 200)) AS w(id, dz);
-- GR (API) every 10 m from 1000 m to TD, by lithology; curve id = well id
INSERT INTO curve VALUES (1, 1, 'GR'), (2, 2, 'GR'), (3, 3, 'GR');
INSERT INTO curve_val SELECT l.well_id, 1000 + 10 * x, ROUND(CASE l.lith_id WHEN 1 THEN 35 WHEN 5 THEN 60 WHEN 2 THEN 95 ELSE 80 END
    + 8 * SIN(x * 0.77), 1) FROM SYSTEM_RANGE(0, 105) JOIN lithint l ON l.base_depth IS NOT NULL
    AND 1000 + 10 * x >= l.top_depth AND 1000 + 10 * x < l.base_depth;
